/*
 * Stand-in for Firebase JobDispatcher's retry strategies (see FirebaseJobDispatcher), as
 * JobScheduler's backoff criteria.
 */
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;

public final class RetryStrategy {

    /**
     * Only the initial backoff is kept; the library's strategies also carry a maximum backoff,
     * which has no counterpart here.
     */
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(JobInfo.BACKOFF_POLICY_EXPONENTIAL, 30_000);

    private final int policy;
    private final long initialBackoffMillis;

    private RetryStrategy(int policy, long initialBackoffMillis) {
        this.policy = policy;
        this.initialBackoffMillis = initialBackoffMillis;
    }

    int getPolicy() {
        return policy;
    }

    long getInitialBackoffMillis() {
        return initialBackoffMillis;
    }
}
