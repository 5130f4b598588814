/*
 * Stand-in for the image chooser library (not served under these names): it starts the system
 * picker and copies the picked content into a file of the app's folder.
 */
package com.a.a.a;

/** Hears what the chooser made of a pick. */
public interface g {
    /** One image was copied. */
    void a(c image);

    /** Several images were copied. */
    void a(d images);

    /** The pick could not be taken; the reason. */
    void a(String reason);
}
