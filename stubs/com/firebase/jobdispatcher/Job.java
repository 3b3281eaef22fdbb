/*
 * Stand-in for Firebase JobDispatcher's Job (see FirebaseJobDispatcher): a one-off job, run by
 * its JobService once its network constraint is met.
 */
package com.firebase.jobdispatcher;

public final class Job {

    private final Class<? extends JobService> service;
    private final String tag;
    private final int lifetime;
    private final boolean replaceCurrent;
    private final RetryStrategy retryStrategy;
    private final int constraints;

    private Job(Builder builder) {
        this.service = builder.service;
        this.tag = builder.tag;
        this.lifetime = builder.lifetime;
        this.replaceCurrent = builder.replaceCurrent;
        this.retryStrategy = builder.retryStrategy;
        this.constraints = builder.constraints;
    }

    Class<? extends JobService> getService() {
        return service;
    }

    String getTag() {
        return tag;
    }

    int getLifetime() {
        return lifetime;
    }

    boolean shouldReplaceCurrent() {
        return replaceCurrent;
    }

    RetryStrategy getRetryStrategy() {
        return retryStrategy;
    }

    int getConstraints() {
        return constraints;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private int lifetime = Lifetime.UNTIL_NEXT_BOOT;
        private boolean replaceCurrent;
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private int constraints;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Only one-off jobs are handed on, the only kind the app schedules.
         */
        public Builder setRecurring(boolean recurring) {
            return this;
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            this.constraints = 0;
            for (int constraint : constraints) {
                this.constraints |= constraint;
            }
            return this;
        }

        public Job build() {
            // No check is made here: a job without a service or tag is still built, whereas the
            // library's builder validates it and throws on a missing service or tag.
            return new Job(this);
        }
    }
}
