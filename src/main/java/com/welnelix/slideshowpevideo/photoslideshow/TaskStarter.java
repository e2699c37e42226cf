/*
 * Posted by executeTask and run on the main thread, it installs a fresh TaskRunner as the
 * activity's loadTask, then executes an AdTask that captures that runner.
 */
package com.welnelix.slideshowpevideo.photoslideshow;

import tasks.TaskCallback;
import tasks.TaskRunner;
import tasks.UiTask;

/**
 * Task starter class.
 */
class TaskStarter implements UiTask {
    final BaseActivity activity;
    final TaskCallback callback;

    TaskStarter(BaseActivity activity, TaskCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }


    @Override
    public void run() {
        activity.loadTask = new TaskRunner();
        activity.loadTask.execute(new AdTask(this, null));
    }
}
