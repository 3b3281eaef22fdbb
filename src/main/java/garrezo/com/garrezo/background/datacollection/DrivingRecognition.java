/*
 * Lets the service start and stop driving detection behind one interface.
 */
package garrezo.com.garrezo.background.datacollection;

import android.content.Intent;

public interface DrivingRecognition {
    void requestDrivingRecognitionUpdates(Intent intent);

    void stopDrivingRecognitionUpdates();
}
