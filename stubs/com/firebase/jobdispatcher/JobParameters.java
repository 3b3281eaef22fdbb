/*
 * Stand-in for Firebase JobDispatcher's job parameters (see FirebaseJobDispatcher): handed to the
 * JobService's start and stop; the app reads none of them.
 */
package com.firebase.jobdispatcher;

public final class JobParameters {

    /**
     * Carries nothing, whereas the library's parameters give the job's tag and extras.
     */
    JobParameters() {
    }
}
