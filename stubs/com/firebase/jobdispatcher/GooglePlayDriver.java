// Stand-in for Firebase JobDispatcher's GooglePlayDriver: starts each job's JobService in this process when its window opens.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class GooglePlayDriver implements Driver {

    // scheduled jobs of this process by tag, whichever driver scheduled them
    private static final Map<String, ScheduledJob> scheduledJobs = new HashMap<>();

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    @Override
    public void schedule(Job job) {
        synchronized (scheduledJobs) {
            ScheduledJob current = scheduledJobs.get(job.getTag());
            if (current != null) {
                if (!job.shouldReplaceCurrent()) {
                    return;
                }
                current.cancel();
            }
            ScheduledJob scheduledJob = new ScheduledJob(context, job);
            scheduledJobs.put(job.getTag(), scheduledJob);
            scheduledJob.post();
        }
    }

    @Override
    public int cancelAll() {
        synchronized (scheduledJobs) {
            // Returns how many jobs were cancelled, where the library's cancelAll returns a result
            // code.
            int count = scheduledJobs.size();
            for (ScheduledJob scheduledJob : scheduledJobs.values()) {
                scheduledJob.cancel();
            }
            scheduledJobs.clear();
            return count;
        }
    }

    private static final class ScheduledJob implements Runnable {
        private final Context context;
        private final Job job;
        private final Handler handler = new Handler(Looper.getMainLooper());

        ScheduledJob(Context context, Job job) {
            this.context = context;
            this.job = job;
        }

        void post() {
            // Runs the job at the window start and ignores the window end, where the library lets
            // Google Play services pick a time inside the window.
            handler.postDelayed(this, job.getTrigger().getWindowStart() * 1000L);
        }

        void cancel() {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            synchronized (scheduledJobs) {
                if (job.isRecurring()) {
                    post();
                } else {
                    scheduledJobs.remove(job.getTag());
                }
            }
            Intent intent = new Intent(context, job.getService());
            intent.setAction(JobService.ACTION_EXECUTE);
            intent.putExtra(JobService.EXTRA_TAG, job.getTag());
            context.startService(intent);
        }
    }
}
