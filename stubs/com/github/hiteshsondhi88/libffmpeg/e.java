/*
 * Stand-in for the ffmpeg wrapper library (not served under these names): it runs the ffmpeg
 * program of the machine (system property "ffmpeg.path", else ffmpeg on the PATH).
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.a.a_2;
import com.github.hiteshsondhi88.libffmpeg.a.b;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs ffmpeg commands one at a time on a worker thread. */
public class e {
    private static e instance;
    private volatile boolean running;

    public static synchronized e a(Context context) {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    private static String program() {
        return System.getProperty("ffmpeg.path", "ffmpeg");
    }

    /** Checks that ffmpeg runs here. */
    public void a(k listener) throws b {
        Process process;
        try {
            process = new ProcessBuilder(program(), "-version").redirectErrorStream(true).start();
        } catch (IOException e) {
            throw new b("ffmpeg cannot run: " + program(), e);
        }
        listener.a();
        try {
            if (process.waitFor() == 0) {
                listener.d();
            } else {
                listener.c();
            }
        } catch (InterruptedException e) {
            listener.c();
        }
        listener.b();
    }

    /** Runs ffmpeg with these arguments, telling the handler on the main thread. */
    public void a(String[] arguments, final d handler) throws a_2 {
        if (running) {
            throw new a_2("An ffmpeg command is running already");
        }
        running = true;
        final List<String> command = new ArrayList<>();
        command.add(program());
        command.addAll(Arrays.asList(arguments));
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        handler.a();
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
                                handler.a(printed);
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
                            handler.c(all);
                        } else {
                            handler.b(all);
                        }
                        handler.b();
                    }
                });
            }
        }).start();
    }
}
