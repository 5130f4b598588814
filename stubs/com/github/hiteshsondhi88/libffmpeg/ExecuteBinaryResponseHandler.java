/*
 * Stand-in for the ffmpeg wrapper library: the served one runs its own Android build of ffmpeg,
 * which can't run on this host, so this runs the ffmpeg program of the machine (system property
 * "ffmpeg.path", else ffmpeg on the PATH).
 */
package com.github.hiteshsondhi88.libffmpeg;

/** Hears how a command goes, on the main thread. */
public interface ExecuteBinaryResponseHandler {
    /** The command started. */
    void onStart();

    /** One line the program printed. */
    void onProgress(String line);

    /** The command succeeded, with all it printed. */
    void onSuccess(String output);

    /** The command failed, with all it printed. */
    void onFailure(String output);

    /** The command finished, after success or failure. */
    void onFinish();
}
