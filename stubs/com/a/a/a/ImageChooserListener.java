/*
 * Stand-in for the image chooser library (not served): it starts the system picker and copies the
 * picked content into a file of the app's folder.
 */
package com.a.a.a;

/** Hears what the chooser made of a pick. */
public interface ImageChooserListener {
    /** One image was copied. */
    void onImageChosen(ChosenImage image);

    /** Several images were copied. */
    void onImagesChosen(ChosenImages images);

    /** The pick could not be taken; the reason. */
    void onError(String reason);
}
