/*
 * Stand-in for the image chooser library (not served under these names): it starts the system
 * picker and copies the picked content into a file of the app's folder.
 */
package com.a.a.a;

/** One chosen image. */
public class c {
    private final String path;

    c(String path) {
        this.path = path;
    }

    /** The path of the copied file. */
    public String a() {
        return path;
    }
}
