/*
 * Stand-in for Firebase JobDispatcher, which no registry here serves. Google Play's driver is not
 * here either, so GooglePlayDriver hands each job on to Android's JobScheduler.
 */
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {

    private final GooglePlayDriver driver;

    /**
     * Takes only a GooglePlayDriver here; the library's constructor accepts any Driver.
     */
    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Throws ScheduleFailedException when the job cannot be scheduled.
     */
    public void mustSchedule(Job job) {
        if (!driver.schedule(job)) {
            throw new ScheduleFailedException("Cannot schedule job " + job.getTag());
        }
    }

    public static final class ScheduleFailedException extends RuntimeException {
        public ScheduleFailedException(String message) {
            super(message);
        }
    }
}
