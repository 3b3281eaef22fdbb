/*
 * Handles activity-recognition intents on the IntentService worker thread and forwards the most
 * probable activity type to the ResultReceiver in the intent's "mybundle" extra. Types other than
 * in-vehicle are forwarded at any confidence. In-vehicle is forwarded only above 75. Intents
 * without a recognition result are only logged.
 */
package garrezo.com.garrezo.background.datacollection;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.List;

public class MovementMonitorService extends IntentService {

    /**
     * The name becomes the worker thread's name. The no-argument constructor below is what the
     * system uses to create the service.
     */
    public MovementMonitorService(String name) {
        super(name);
    }

    public MovementMonitorService() {
        this("MovementMonitorService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (ActivityRecognitionResult.hasResult(intent)) {
            Log.d(getClass().toString(), "Intent has detection result");
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            List<DetectedActivity> detectedActivities = result.getProbableActivities();
            handleDetectedActivities(detectedActivities, intent);
        } else {
            Log.d(getClass().toString(), "Intent has no detection result");
        }
    }

    private void handleDetectedActivities(List<DetectedActivity> detectedActivities, Intent intent) {
        // The probable activities come sorted most probable first, so index 0 is the best guess.
        // This assumes the list is not empty.
        DetectedActivity probableActivity = detectedActivities.get(0);
        Log.d(getClass().toString(), "DetectedActivity: "
                + probableActivity.toString() + ", "
                + probableActivity.getType() + " : "
                + probableActivity.getConfidence());
        if (probableActivity.getType() != DetectedActivity.IN_VEHICLE) {
            notifyCaller(intent, probableActivity.getType());
        } else {
            Log.e("ActivityRecogition", "In Vehicle: " + probableActivity.getConfidence());
            // Confidence runs from 0 to 100. For example, in-vehicle at 80 is forwarded, while at
            // 75 it is dropped without any message.
            if (probableActivity.getConfidence() > 75) {
                notifyCaller(intent, probableActivity.getType());
            }
        }
    }

    private void notifyCaller(Intent intent, int activityType) {
        Bundle bundle = intent.getBundleExtra("mybundle");
        ResultReceiver resultReceiver = bundle.getParcelable("resultReceiver");
        resultReceiver.send(activityType, new Bundle());
    }


}
