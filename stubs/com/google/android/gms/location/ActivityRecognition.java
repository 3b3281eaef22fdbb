/*
 * Stand-in for Play services' activity recognition, which is served only as AARs that do nothing
 * without Google Play services on the device. The recognition engine is Play services on the
 * device and is not rebuilt: its results reach the app as the requested PendingIntent sent with
 * an ActivityRecognitionResult in its extras, and a run or test plays the device.
 */
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public class ActivityRecognition {

    public static final Api API = new Api("ActivityRecognition.API");

    public static final ActivityRecognitionApi ActivityRecognitionApi = new ActivityRecognitionApi();

    private ActivityRecognition() {
    }

    public static ActivityRecognitionClient getClient(Context context) {
        // The context is ignored, and each call gives a new client with no state.
        return new ActivityRecognitionClient();
    }
}
