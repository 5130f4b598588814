/*
 * Stand-in for the ffmpeg wrapper library (not served under these names): it runs the ffmpeg
 * program of the machine (system property "ffmpeg.path", else ffmpeg on the PATH).
 */
package com.github.hiteshsondhi88.libffmpeg;

/** Hears how loading ffmpeg goes. */
public abstract class k {
    /** Loading started. */
    public void a() {
    }

    /** Loading finished, after success or failure. */
    public void b() {
    }

    /** Loading failed. */
    public void c() {
    }

    /** Loading succeeded. */
    public void d() {
    }
}
