/*
 * Stand-in for Play services' LocationRequest (see LocationServices). Android's LocationManager,
 * to which the stand-in hands on, takes only the interval: the fastest interval, the maximum wait
 * and the priority are accepted and left to it.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * Stays 0 when setInterval is not called, unlike Play services' one-hour default interval.
     */
    private long interval;

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setMaxWaitTime(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
