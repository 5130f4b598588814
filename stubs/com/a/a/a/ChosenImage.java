/*
 * Stand-in for the image chooser library (not served): it starts the system picker and copies the
 * picked content into a file of the app's folder.
 */
package com.a.a.a;

/** One chosen image. */
public class ChosenImage {
    private final String path;

    ChosenImage(String path) {
        this.path = path;
    }

    /** The path of the copied file. */
    public String getFilePathOriginal() {
        return path;
    }
}
