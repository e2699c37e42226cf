/*
 * Hook set that a subclass fills in; TaskRunner calls onStart, onRun and onEnd once each per
 * execute, and onEnd is still posted when onRun throws. The constructor only stores the given
 * object for subclasses.
 */
package tasks;

/**
 * Base of a task run by TaskRunner; subclasses override the hooks they need.
 */
public class BackgroundTask {
    protected final Object runnable;

    public BackgroundTask(Object runnable) {
        this.runnable = runnable;
    }

    /**
     * Runs on the thread that calls TaskRunner.execute, before the work starts.
     */
    public void onStart() {
    }

    /**
     * Runs on a worker thread.
     */
    public void onRun() {
    }

    /**
     * Runs on the main thread after onRun has returned.
     */
    public void onEnd() {
    }

    public void onCancel(boolean cancelled) {
    }
}
