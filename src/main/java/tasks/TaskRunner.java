/*
 * Runs one BackgroundTask per execute call on a new thread named "TaskRunner". onStart runs
 * synchronously before that thread exists, so its effects are visible to onRun. execute returns as
 * soon as the worker has started.
 */
package tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a BackgroundTask: onStart on the caller's thread, onRun on a worker thread, onEnd on the
 * main looper.
 */
public class TaskRunner {
    private volatile boolean cancelled;

    public void execute(final BackgroundTask task) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        task.onStart();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    task.onRun();
                } finally {
                    // Posting from finally queues onEnd on the main looper even after a failed
                    // onRun; the exception still ends the worker thread afterwards.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            task.onEnd();
                        }
                    });
                }
            }
        }, "TaskRunner");
        worker.start();
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
