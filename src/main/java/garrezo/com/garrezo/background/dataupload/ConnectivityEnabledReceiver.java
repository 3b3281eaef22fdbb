/*
 * On a connectivity broadcast, starts OnDemandDataUploadService when an active network exists, but
 * only below Lollipop. From Lollipop on, it returns at once and leaves upload to JobScheduler.
 */
package garrezo.com.garrezo.background.dataupload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import garrezo.com.garrezo.background.ServiceUtils;

public class ConnectivityEnabledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(getClass().toString(), "Received connectivity change broadcast.");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.d(getClass().toString(), "Current SDK version: " + Build.VERSION.SDK_INT
                    + " . Data upload will be run by JobScheduler");
            return;
        }
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A non-null active network may still be connecting. The started service checks again
        // through ConnectionUtils before uploading.
        if (activeNetwork != null) {
            Log.d(getClass().toString(), "Connectivity available. Triggering upload service.");
            Intent dataUpload = new Intent(context, OnDemandDataUploadService.class);
            ServiceUtils.startForegroundService(context, dataUpload);
        }
        Log.d(getClass().toString(), "Connectivity not available.");
    }
}
