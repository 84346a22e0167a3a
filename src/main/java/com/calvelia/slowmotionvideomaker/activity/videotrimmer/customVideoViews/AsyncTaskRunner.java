/*
 * Runs background work after an optional delay on one shared scheduled thread; callers subclass
 * Task, put the work in doInBackground and pass it to execute.
 */
package com.calvelia.slowmotionvideomaker.activity.videotrimmer.customVideoViews;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AsyncTaskRunner {
    // one background thread, so tasks run one after another
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    public static void execute(final Task task) {
        // The delay is in milliseconds; zero runs the task as soon as the thread is free of
        // earlier tasks.
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                task.doInBackground();
            }
        }, task.delay, TimeUnit.MILLISECONDS);
    }

    public abstract static class Task {
        /**
         * Milliseconds to wait before doInBackground starts, counted from the call to execute.
         */
        long delay;

        public Task(String id, long delay, String serial) {
            this.delay = delay;
        }

        public abstract void doInBackground();
    }
}
