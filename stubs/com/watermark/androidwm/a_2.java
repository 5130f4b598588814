/*
 * Stand-in for the watermark library (not served under these names): a watermarked image.
 */
package com.watermark.androidwm;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class a_2 {
    private final Bitmap output;

    a_2(Bitmap output) {
        this.output = output;
    }

    /** Shows the watermarked image in the view. */
    public void a(ImageView view) {
        view.setImageBitmap(output);
    }
}
