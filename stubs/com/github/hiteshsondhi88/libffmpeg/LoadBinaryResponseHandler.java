/*
 * Stand-in for the ffmpeg wrapper library: the served one runs its own Android build of ffmpeg,
 * which can't run on this host, so this runs the ffmpeg program of the machine (system property
 * "ffmpeg.path", else ffmpeg on the PATH).
 */
package com.github.hiteshsondhi88.libffmpeg;

/** Hears how loading ffmpeg goes. */
public abstract class LoadBinaryResponseHandler {
    /** Loading started. */
    public void onStart() {
    }

    /** Loading finished, after success or failure. */
    public void onFinish() {
    }

    /** Loading failed. */
    public void onFailure() {
    }

    /** Loading succeeded. */
    public void onSuccess() {
    }
}
