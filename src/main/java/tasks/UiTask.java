/*
 * One action with no arguments, no result and no checked exceptions.
 */
package tasks;

/**
 * A piece of work posted to the UI thread.
 */
public interface UiTask {
    void run();
}
