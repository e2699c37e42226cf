// Stand-in for the mobile-ffmpeg library (not served): runs Debian's ffmpeg program
// (apt package ffmpeg) with the given arguments.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs ffmpeg on a worker thread and calls back with its exit code on the main looper. The
 * program's output goes to ffmpeg-stub.log in java.io.tmpdir.
 */
public class FFmpeg {
    private static final AtomicLong NEXT_ID = new AtomicLong(3000);

    public static long executeAsync(final String[] args, final ExecuteCallback callback) {
        final long id = NEXT_ID.incrementAndGet();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                final int rc = runFfmpeg(args);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.apply(id, rc);
                    }
                });
            }
        }, "ffmpeg-" + id);
        worker.start();
        return id;
    }

    private static int runFfmpeg(String[] args) {
        // The stub adds these options and sends output to the log file; the library passes args as
        // given to its bundled ffmpeg.
        List<String> command = new ArrayList<String>(
                Arrays.asList("ffmpeg", "-nostdin", "-hide_banner", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        File log = new File(System.getProperty("java.io.tmpdir"), "ffmpeg-stub.log");
        try {
            Process process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(log))
                    .start();
            return process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }
}
