/*
 * Stand-in for the ffmpeg wrapper library: the served one runs its own Android build of ffmpeg,
 * which can't run on this host, so this runs the ffmpeg program of the machine (system property
 * "ffmpeg.path", else ffmpeg on the PATH).
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

/** ffmpeg cannot run here. */
public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message, Throwable cause) {
        super(message, cause);
    }
}
