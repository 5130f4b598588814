/*
 * Stand-in for the ffmpeg wrapper library (not served under these names): it runs the ffmpeg
 * program of the machine (system property "ffmpeg.path", else ffmpeg on the PATH).
 */
package com.github.hiteshsondhi88.libffmpeg.a;

/** A command is running already. */
public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
