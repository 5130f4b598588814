/*
 * Stand-in for the image chooser library (not served): it starts the system picker and copies the
 * picked content into a file of the app's folder.
 */
package com.a.a.a;

/** Several chosen images. */
public class ChosenImages {
}
