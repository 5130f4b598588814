/*
 * Stand-in for the watermark library (not served under these names): the text of a watermark.
 */
package com.watermark.androidwm.a;

import android.graphics.Color;

public class d {
    public final String text;
    public double positionX;
    public double positionY;
    public int color = Color.BLACK;
    public int alpha = 255;
    public double size = 20;

    public d(String text) {
        this.text = text;
    }

    /** Left of the text, as a fraction of the image width. */
    public d b(double x) {
        positionX = x;
        return this;
    }

    /** Baseline of the text, as a fraction of the image height. */
    public d c(double y) {
        positionY = y;
        return this;
    }

    public d b(int color) {
        this.color = color;
        return this;
    }

    public d a(int alpha) {
        this.alpha = alpha;
        return this;
    }

    /** Text size in pixels. */
    public d a(double size) {
        this.size = size;
        return this;
    }
}
