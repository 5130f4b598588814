/*
 * Stand-in for the ffmpeg wrapper library (not served under these names): it runs the ffmpeg
 * program of the machine (system property "ffmpeg.path", else ffmpeg on the PATH).
 */
package com.github.hiteshsondhi88.libffmpeg;

/** Hears how a command goes, on the main thread. */
public interface d {
    /** The command started. */
    void a();

    /** One line the program printed. */
    void a(String line);

    /** The command succeeded, with all it printed. */
    void c(String output);

    /** The command failed, with all it printed. */
    void b(String output);

    /** The command finished, after success or failure. */
    void b();
}
