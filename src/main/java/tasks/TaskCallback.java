/*
 * Two-step callback whose onEnd receives a cancelled flag along with the end notice.
 */
package tasks;

/**
 * Work handed to BaseActivity.executeTask: onRun runs on a worker thread, then onEnd on the UI
 * thread.
 */
public interface TaskCallback {
    void onRun();

    void onEnd(boolean cancelled);
}
