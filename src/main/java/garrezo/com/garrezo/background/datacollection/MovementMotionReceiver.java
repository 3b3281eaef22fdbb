/*
 * Forwards each result code and bundle unchanged to the Receiver given through setReceiver, so
 * listeners implement a one-method interface instead of subclassing ResultReceiver.
 */
package garrezo.com.garrezo.background.datacollection;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Carries drive-detection results from LocationBasedDrivingRecognition and MovementMonitorService
 * back to the receiver set, on the handler's thread.
 */
public class MovementMotionReceiver extends ResultReceiver {

    private Receiver receiver;

    public MovementMotionReceiver(Handler handler) {
        super(handler);
    }

    /**
     * Must be called before the first result arrives, since receiver starts out null.
     */
    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        receiver.onReceiveResult(resultCode, resultData);
    }

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }
}
