/*
 * A foreground IntentService that handles each start intent in turn on its worker thread. For each
 * one it checks connectivity with retries and, if connected, runs a fresh DataUploadService
 * upload. Notification 101 is shown from creation until destroy, and destroy also closes the last
 * upload's database helper.
 */
package garrezo.com.garrezo.background.dataupload;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.support.annotation.Nullable;

import garrezo.com.garrezo.R;

public class OnDemandDataUploadService extends IntentService {

    DataUploadService delegate;

    public OnDemandDataUploadService() {
        super("On demand data upload");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(101, new Notification.Builder(getApplicationContext())
                .setContentTitle("Bumpy Drive")
                .setContentText("Uploading data")
                .setSmallIcon(R.drawable.ic_info_black_24dp)
                .build());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // This check can block the worker thread for about 20 seconds with the default retries.
        // When it fails, the intent ends without any upload.
        if (ConnectionUtils.isConnected(getApplicationContext())) {
            // A new delegate is made for each intent. The field keeps only the last one, for
            // onDestroy.
            delegate = new DataUploadService(getApplicationContext());
            delegate.upload();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (delegate != null) {
            delegate.onDestroy();
        }
        stopForeground(true);

    }
}
