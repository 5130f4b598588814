/*
 * Stand-in for the watermark library (not served): builds a watermark by drawing its text on a copy
 * of the image.
 */
package com.watermark.androidwm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.watermark.androidwm.bean.WatermarkText;

/**
 * Draws the watermark text onto a mutable ARGB copy of the image, either once at its fractional
 * position or, in tile mode, in a grid spaced twice the text width across and three text sizes
 * down.
 */
public class WatermarkBuilder {
    private final Bitmap image;
    private WatermarkText text;
    private boolean tiled;

    private WatermarkBuilder(Bitmap image) {
        this.image = image;
    }

    public static WatermarkBuilder create(Context context, Bitmap image) {
        return new WatermarkBuilder(image);
    }

    public WatermarkBuilder loadWatermarkText(WatermarkText text) {
        this.text = text;
        return this;
    }

    /** Tile mode: the text repeated over the whole image. */
    public WatermarkBuilder setTileMode(boolean tiled) {
        this.tiled = tiled;
        return this;
    }

    /** The watermarked copy of the image. */
    public Watermark getWatermark() {
        Bitmap output = image.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(text.color);
        paint.setAlpha(text.alpha);
        paint.setTextSize((float) text.size);
        float x = (float) (text.positionX * output.getWidth());
        float y = (float) (text.positionY * output.getHeight());
        if (!tiled) {
            canvas.drawText(text.text, x, y, paint);
        } else {
            float stepX = paint.measureText(text.text) * 2;
            float stepY = (float) text.size * 3;
            for (float row = y % stepY; row < output.getHeight() + stepY; row += stepY) {
                for (float column = x % stepX - stepX; column < output.getWidth(); column += stepX) {
                    canvas.drawText(text.text, column, row, paint);
                }
            }
        }
        return new Watermark(output);
    }
}
