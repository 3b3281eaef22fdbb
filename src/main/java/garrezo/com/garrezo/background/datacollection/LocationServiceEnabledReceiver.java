/*
 * Starts or stops DataCollectionService depending on whether the GPS provider is enabled.
 * onReceive logs provider-change broadcasts, but it calls toggleRecording for any action it
 * receives. toggleRecording is public and static, so it can also be called directly with just a
 * Context. On Android M and later the start waits for the permission library to grant
 * Consts.REQUIRED_PERMISSIONS. Earlier versions start at once, since permissions there are granted
 * at install.
 */
package garrezo.com.garrezo.background.datacollection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import garrezo.com.garrezo.Consts;
import garrezo.com.garrezo.background.ServiceUtils;

import com.intentfilter.androidpermissions.PermissionManager;

public final class LocationServiceEnabledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The check only chooses the log line. Recording is toggled for every broadcast.
        boolean locationServiceStateChanged = intent.getAction().matches("android.location.PROVIDERS_CHANGED");
        if (locationServiceStateChanged) {
            Log.d(getClass().toString(), "System location provider changed.");
        }
        toggleRecording(context);
    }

    public static void toggleRecording(final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts here, so a device with just network location enabled stops
        // the service.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissionAndStartService(context);
            } else {
                runService(context);
            }
        } else {
            Log.d(LocationServiceEnabledReceiver.class.toString(), "Stopping data collection service");
            Intent dataCollectionService = new Intent(context, DataCollectionService.class);
            context.stopService(dataCollectionService);
        }
    }

    private static void requestPermissionAndStartService(final Context context) {
        PermissionManager permissionManager = PermissionManager.getInstance(context);
        // On denial the service is not started, and nothing retries until the next broadcast or
        // call.
        permissionManager.checkPermissions(Consts.REQUIRED_PERMISSIONS, new PermissionManager.PermissionRequestListener() {

            @Override
            public void onPermissionGranted() {
                runService(context);
            }

            @Override
            public void onPermissionDenied() {
                Log.d(getClass().toString(), "Permissions denied. ");
            }
        });
    }

    private static void runService(Context context) {
        Log.d(LocationServiceEnabledReceiver.class.toString(), "All permisions granted. Starting data collection service");
        Intent dataCollectionService = new Intent(context, DataCollectionService.class);
        ServiceUtils.startForegroundService(context, dataCollectionService);
    }
}
