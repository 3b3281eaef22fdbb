/*
 * Stand-in for Firebase JobDispatcher's JobService (see FirebaseJobDispatcher): a platform
 * JobService that passes JobScheduler's start and stop on to the dispatcher's two methods.
 */
package com.firebase.jobdispatcher;

public abstract class JobService extends android.app.job.JobService {

    /**
     * Returns whether work goes on after returning.
     */
    public abstract boolean onStartJob(JobParameters job);

    /**
     * Returns whether the job should be retried.
     */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        // The platform parameters are dropped, so each call gets a new, empty JobParameters rather
        // than the job's own.
        return onStartJob(new JobParameters());
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new JobParameters());
    }
}
