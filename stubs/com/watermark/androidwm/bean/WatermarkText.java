/*
 * Stand-in for the watermark library (not served): the text of a watermark.
 */
package com.watermark.androidwm.bean;

import android.graphics.Color;

public class WatermarkText {
    public final String text;
    public double positionX;
    public double positionY;
    public int color = Color.BLACK;
    public int alpha = 255;
    public double size = 20;

    public WatermarkText(String text) {
        this.text = text;
    }

    /** Left of the text, as a fraction of the image width. */
    public WatermarkText setPositionX(double x) {
        positionX = x;
        return this;
    }

    /** Baseline of the text, as a fraction of the image height. */
    public WatermarkText setPositionY(double y) {
        positionY = y;
        return this;
    }

    public WatermarkText setTextColor(int color) {
        this.color = color;
        return this;
    }

    public WatermarkText setTextAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    /** Text size in pixels. */
    public WatermarkText setTextSize(double size) {
        this.size = size;
        return this;
    }
}
