/*
 * Stand-in for the watermark library (not served): a watermarked image.
 */
package com.watermark.androidwm;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class Watermark {
    private final Bitmap output;

    Watermark(Bitmap output) {
        this.output = output;
    }

    /** Shows the watermarked image in the view. */
    public void setToImageView(ImageView view) {
        view.setImageBitmap(output);
    }
}
