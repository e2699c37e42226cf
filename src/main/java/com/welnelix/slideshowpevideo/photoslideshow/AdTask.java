package com.welnelix.slideshowpevideo.photoslideshow;

import tasks.BackgroundTask;

/**
         * Task that forwards its lifecycle to the starter's callback.
         */
        class AdTask extends BackgroundTask {
            /**
             * The starter supplies both the callback and the activity whose current loadTask is
             * read in onEnd.
             */
            final TaskStarter starter;

            AdTask(TaskStarter starter, Object runnable) {
                super(runnable);
                this.starter = starter;
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onCancel(boolean cancelled) {
                super.onCancel(cancelled);
            }

            @Override
            public void onRun() {
                super.onRun();
                starter.callback.onRun();

            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Reads the cancel state of the activity's current loadTask, which a newer
                // executeTask may already have replaced.
                starter.callback.onEnd(starter.activity.loadTask.isCancelled());
            }
        }
