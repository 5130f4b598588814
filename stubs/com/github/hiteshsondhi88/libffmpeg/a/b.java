/*
 * Stand-in for the ffmpeg wrapper library (not served under these names): it runs the ffmpeg
 * program of the machine (system property "ffmpeg.path", else ffmpeg on the PATH).
 */
package com.github.hiteshsondhi88.libffmpeg.a;

/** ffmpeg cannot run here. */
public class b extends Exception {
    public b(String message, Throwable cause) {
        super(message, cause);
    }
}
