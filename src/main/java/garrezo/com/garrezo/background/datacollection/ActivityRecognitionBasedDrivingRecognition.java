/*
 * Implements DrivingRecognition with Google Play services activity recognition: detected
 * activities are requested every five seconds and delivered to a service through a pending intent,
 * and stopping removes those updates. Stopping must follow a request, since it reuses the pending
 * intent the request stored.
 */
package garrezo.com.garrezo.background.datacollection;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;

class ActivityRecognitionBasedDrivingRecognition implements DrivingRecognition {
    private GoogleApiClient mGoogleApiClient;
    private PendingIntent pendingIntent;
    private Context context;

    public ActivityRecognitionBasedDrivingRecognition(Context context, GoogleApiClient mGoogleApiClient) {
        this.context = context;
        this.mGoogleApiClient = mGoogleApiClient;
    }

    @Override
    public void requestDrivingRecognitionUpdates(Intent intent) {
        // FLAG_CANCEL_CURRENT cancels an earlier pending intent with the same request code, so the
        // new intent's extras apply.
        pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        long detectionIntervalInMilliseconds = 5000;
        ActivityRecognition.getClient(context)
                .requestActivityUpdates(
                        detectionIntervalInMilliseconds,
                        pendingIntent);
    }

    @Override
    public void stopDrivingRecognitionUpdates() {
        // Removal goes through the GoogleApiClient-based API with the service's client, whereas
        // the request used ActivityRecognition.getClient.
        ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(
                mGoogleApiClient,
                pendingIntent
        );
    }
}
