/*
 * Stand-in for Play services' activity recognition API (see ActivityRecognition).
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

public class ActivityRecognitionApi {

    ActivityRecognitionApi() {
    }

    /**
     * Ends the deliveries: the pending intent is cancelled, so no result can be sent through it.
     */
    public void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        // The client is neither used nor checked, so this works unconnected, whereas Play services
        // needs a connected client.
        callbackIntent.cancel();
    }
}
