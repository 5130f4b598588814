/*
 * Stand-in for the ffmpeg wrapper library: the served one runs its own Android build of ffmpeg,
 * which can't run on this host, so this runs the ffmpeg program of the machine (system property
 * "ffmpeg.path", else ffmpeg on the PATH).
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs ffmpeg commands one at a time on a worker thread. */
public class FFmpeg {
    private static FFmpeg instance;
    private volatile boolean running;

    /**
     * This stub ignores the context, whereas the library uses it to locate its own ffmpeg binary.
     * One shared instance is kept either way.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    private static String program() {
        return System.getProperty("ffmpeg.path", "ffmpeg");
    }

    /** Checks that ffmpeg runs here. */
    public void loadBinary(LoadBinaryResponseHandler listener) throws FFmpegNotSupportedException {
        // Unlike the library, which loads in a background task, this stub runs "ffmpeg -version"
        // and calls the listener on the calling thread, blocking until the program exits.
        Process process;
        try {
            process = new ProcessBuilder(program(), "-version").redirectErrorStream(true).start();
        } catch (IOException e) {
            throw new FFmpegNotSupportedException("ffmpeg cannot run: " + program(), e);
        }
        listener.onStart();
        try {
            if (process.waitFor() == 0) {
                listener.onSuccess();
            } else {
                listener.onFailure();
            }
        } catch (InterruptedException e) {
            listener.onFailure();
        }
        listener.onFinish();
    }

    /** Runs ffmpeg with these arguments, telling the handler on the main thread. */
    public void execute(String[] arguments, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("An ffmpeg command is running already");
        }
        running = true;
        final List<String> command = new ArrayList<>();
        command.add(program());
        command.addAll(Arrays.asList(arguments));
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        handler.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder output = new StringBuilder();
                boolean succeeded = false;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    for (String line; (line = reader.readLine()) != null; ) {
                        output.append(line).append('\n');
                        final String printed = line;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(printed);
                            }
                        });
                    }
                    succeeded = process.waitFor() == 0;
                } catch (Exception e) {
                    output.append(e);
                }
                final boolean success = succeeded;
                final String all = output.toString();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        running = false;
                        if (success) {
                            handler.onSuccess(all);
                        } else {
                            handler.onFailure(all);
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }
}
