/*
 * Runs as a foreground service that asks fused location for high-accuracy fixes every 30 seconds
 * and turns the speed of each fix into an activity code sent back to whoever started it. onCreate
 * builds the API client. onStartCommand stores the start intent and connects, and onConnected then
 * requests updates. onLocationChanged reports through the ResultReceiver found in that intent's
 * "mybundle" extra. A suspended or failed connection stops the service, and onDestroy removes
 * updates and disconnects.
 */
package garrezo.com.garrezo.background.datacollection;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import garrezo.com.garrezo.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationBasedDrivingRecognition extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private GoogleApiClient mGoogleApiClient;

    private Intent intent;

    /**
     * Static, so the latest fix lives as long as the process and is shared by every instance. It
     * stays null until the first fix arrives.
     */
    public static Location currentLocation;

    /**
     * Compared with Location.getSpeed, which is in meters per second, so 5.0 is 18 km/h. Only
     * speeds strictly above it count as driving.
     */
    public static final double DRIVING_SPEED_METERS_PER_SEC = 5.0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Uses notification id 112, which is separate from the 101 that the upload service uses.
        startForeground(112, new Notification.Builder(this)
                .setContentTitle("Bumpy Drive")
                .setContentText("Monitoring movement")
                .setSmallIcon(R.drawable.ic_info_black_24dp)
                .build());
        // Builds the client once per instance. Connecting is left to onStartCommand.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .addApi(ActivityRecognition.API)
                    .build();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        stopSelf();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        stopSelf();
    }

    @Override
    public void onLocationChanged(Location location) {
        // While the field is still null, the first fix only seeds it and nothing is reported. A
        // later instance in the same process reports from its very first fix, because the static
        // value survives.
        if (currentLocation != null) {
            Log.d(getClass().toString(), "Updating location: "
                    + currentLocation.getLatitude() + "|"
                    + currentLocation.getLongitude() + "|"
                    + currentLocation.getProvider()
                    + " -> " + location.getLatitude() + "|"
                    + location.getLongitude() + "|"
                    + location.getProvider());
            currentLocation = location;
            // For example, a speed of 6.2 reports IN_VEHICLE, while 5.0, or 0.0 from a fix with no
            // speed, reports STILL. No report is sent when no start intent was stored.
            if (intent != null && currentLocation.getSpeed() > DRIVING_SPEED_METERS_PER_SEC) {
                notifyCaller(intent, DetectedActivity.IN_VEHICLE);
            } else if (intent != null) {
                notifyCaller(intent, DetectedActivity.STILL);
            }
        } else {
            Log.d(getClass().toString(), "Updating location: " + location.getLatitude() + "|"
                    + location.getLongitude() + "|" + location.getProvider());
            currentLocation = location;
        }
    }

    /**
     * Both intervals are 30000 ms, so fixes arrive at most every 30 seconds. If neither fine nor
     * coarse location is granted, the method returns quietly and the service stays up without any
     * updates.
     */
    private void startLocationUpdates() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(30000);
        locationRequest.setFastestInterval(30000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
    }

    /**
     * Expects the intent to carry a bundle under "mybundle" with a ResultReceiver under
     * "resultReceiver". The activity type goes out as the result code, with an empty data bundle.
     */
    private void notifyCaller(Intent intent, int activityType) {
        Bundle bundle = intent.getBundleExtra("mybundle");
        ResultReceiver resultReceiver = bundle.getParcelable("resultReceiver");
        resultReceiver.send(activityType, new Bundle());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Updates are removed before disconnecting, because removal goes through the client. A
        // client that never connected holds none.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        mGoogleApiClient.disconnect();
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start replaces the stored intent, so later reports go to the receiver of the most
        // recent starter.
        this.intent = intent;
        mGoogleApiClient.connect();
        return super.onStartCommand(intent, flags, startId);
    }


}
