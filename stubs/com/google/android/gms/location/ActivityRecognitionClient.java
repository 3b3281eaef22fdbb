/*
 * Stand-in for Play services' activity recognition client (see ActivityRecognition).
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ActivityRecognitionClient {

    ActivityRecognitionClient() {
    }

    /**
     * The request is accepted at once: from now on the device sends its results through the
     * pending intent, until ActivityRecognitionApi.removeActivityUpdates.
     */
    public Task<Void> requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
        // The interval is ignored, so how often results come depends only on what sends the
        // intent.
        return Tasks.forResult(null);
    }
}
