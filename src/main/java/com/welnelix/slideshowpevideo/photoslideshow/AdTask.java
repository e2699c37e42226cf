package com.welnelix.slideshowpevideo.photoslideshow;

import tasks.BackgroundTask;
import tasks.TaskRunner;

/**
 * Task that forwards its lifecycle to the starter's callback.
 */
class AdTask extends BackgroundTask {
    /**
     * The starter supplies the callback and the activity whose loadTask runs this task.
     */
    final TaskStarter starter;
    /**
     * The runner that executes this task: TaskStarter sets it as the activity's loadTask just
     * before creating the task, and a newer executeTask may replace it there later.
     */
    final TaskRunner runner;

    AdTask(TaskStarter starter, Object runnable) {
        super(runnable);
        this.starter = starter;
        this.runner = starter.activity.loadTask;
    }

    @Override
    public void onRun() {
        super.onRun();
        starter.callback.onRun();
    }

    @Override
    public void onEnd() {
        super.onEnd();
        // Reports this task's own runner, not whichever loadTask the activity holds now.
        starter.callback.onEnd(runner.isCancelled());
    }
}
