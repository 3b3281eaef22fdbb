/*
 * Stand-in for Firebase JobDispatcher's Google Play driver (see FirebaseJobDispatcher): it hands
 * each job on to Android's JobScheduler, with one job id per tag, so that a job replaces the
 * pending one of its tag.
 */
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

public class GooglePlayDriver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    boolean schedule(Job job) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int jobId = job.getTag().hashCode();
        if (!job.shouldReplaceCurrent() && scheduler.getPendingJob(jobId) != null) {
            return true;
        }
        JobInfo jobInfo = new JobInfo.Builder(jobId, new ComponentName(context, job.getService()))
                .setRequiredNetworkType(networkType(job.getConstraints()))
                .setPersisted(job.getLifetime() == Lifetime.FOREVER)
                .setBackoffCriteria(job.getRetryStrategy().getInitialBackoffMillis(), job.getRetryStrategy().getPolicy())
                .build();
        return scheduler.schedule(jobInfo) == JobScheduler.RESULT_SUCCESS;
    }

    /**
     * The stricter network constraint wins.
     */
    private static int networkType(int constraints) {
        if ((constraints & Constraint.ON_UNMETERED_NETWORK) != 0) {
            return JobInfo.NETWORK_TYPE_UNMETERED;
        }
        if ((constraints & Constraint.ON_ANY_NETWORK) != 0) {
            return JobInfo.NETWORK_TYPE_ANY;
        }
        return JobInfo.NETWORK_TYPE_NONE;
    }
}
