/*
 * Runs as a background service that records accelerometer readings with location while the user is
 * detected driving. On creation it starts fetching remote tuning values and connects a Google API
 * client; once connected it starts driving detection, either location based or
 * activity-recognition based depending on a preference, with a result receiver that reports back
 * to onReceiveResult. An IN_VEHICLE result starts collection (location updates, an accelerometer
 * listener, a foreground notification), and other results stop it, with time windows that damp
 * flapping. Stopping flushes buffered readings and, on Lollipop and up, schedules an upload job.
 */
package garrezo.com.garrezo.background.datacollection;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import garrezo.com.garrezo.R;
import garrezo.com.garrezo.background.ServiceUtils;
import garrezo.com.garrezo.background.common.PreferenceHelper;
import garrezo.com.garrezo.background.dataupload.ScheduledDataUploadService;
import garrezo.com.garrezo.common.RemoteConfigProvider;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Persist accelerometer data to sqlite
 */
public class DataCollectionService extends Service implements MovementMotionReceiver.Receiver, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * 2,000,000 microseconds, so the sensor may batch events for up to two seconds before
     * delivering them.
     */
    public static final int ACC_MAX_REPORT_LATENCY_US = 1000 * 1000 * 2;
    /**
     * 30,000 ms: after the latest IN_VEHICLE result, non-driving results are ignored for this
     * long.
     */
    private static final long START_TTL = 30 * 1000;
    /**
     * True between startCollectingData and stopCollectingData; it gates both starting collection
     * and setting up detection in onConnected.
     */
    private boolean isRequestingLocationUpdates;
    AccelerometerEventListener accelerometerEventListener;
    SensorManager sensorManager;
    /**
     * The service is passed as context before onCreate; the helper only uses it later, from
     * onConnected and job scheduling.
     */
    final PreferenceHelper preferenceHelper = new PreferenceHelper(this);
    private GoogleApiClient mGoogleApiClient;
    /**
     * Static so AccelerometerEventListener can read it from sensor callbacks; stopping does not
     * reset it, so a later recording starts with the previous recording's last fix.
     */
    public static Location currentLocation;
    /**
     * Set only on the activity-recognition path; when null, onDestroy assumes the location-based
     * service was started and stops that instead.
     */
    private DrivingRecognition drivingRecognition;
    /**
     * How long after a stop an IN_VEHICLE result must wait before restarting: 0 after a
     * non-driving stop, one minute after destruction or suspension.
     */
    private long stopTtl = 0;
    /**
     * Starts at construction time with a zero wait, so the first IN_VEHICLE result can start
     * collection at once.
     */
    private long stopped = System.currentTimeMillis();
    private long started;
    /**
     * Starts at the fastest rate. Remote config can replace it.
     */
    private int sensorDelay = SensorManager.SENSOR_DELAY_FASTEST;
    private long interval = 1000;
    private long fastestInterval = 1000;
    /**
     * Computed once from the default interval (3,000 ms); remote config later overwrites it on its
     * own, not as a multiple of interval.
     */
    private long maxWaitTime = interval * 3;
    private RemoteConfigProvider remoteConfigProvider;

    public DataCollectionService() {
    }

    @Override
    public void onCreate() {
        Log.d(getClass().toString(), "Starting service");
        remoteConfigProvider = new RemoteConfigProvider();
        // The fetch completes asynchronously, so its values only affect collection started after
        // it finishes.
        fetchRemoteConfig();
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .addApi(ActivityRecognition.API)
                    .build();
        }
        // Connecting is asynchronous; onConnected or onConnectionFailed follows.
        mGoogleApiClient.connect();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {
        Log.d(getClass().toString(), "Stopping service");
        super.onDestroy();
        if (drivingRecognition != null) {
            drivingRecognition.stopDrivingRecognitionUpdates();
        } else {
            Intent movementIntent = new Intent(this, LocationBasedDrivingRecognition.class);
            stopService(movementIntent);
        }
        // onConnectionFailed also calls onDestroy on a live instance, where this one-minute wait
        // then delays any restart.
        stopCollectingData(TimeUnit.MINUTES.toMillis(1));
        mGoogleApiClient.disconnect();
        Log.d(getClass().toString(), "Scheduling data upload job");
    }

    /**
     * Unregisters the sensor before the listener is flushed, so no reading can land after the
     * final batch is handed off. It also runs when nothing was being collected, and still
     * schedules an upload.
     */
    private void stopCollectingData(long stopTtl) {
        stopLocationUpdates();
        stopAccelerometerListener();
        Log.d(getClass().toString(), "Stopping foreground process");
        isRequestingLocationUpdates = false;
        this.stopTtl = stopTtl;
        stopped = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // we have job scheduler API on lollipop and up
            scheduleDataUploadJob();
        }
        // true also removes the notification posted by startForeground.
        stopForeground(true);
    }

    private void startCollectingData() {
        startLocationUpdates();
        startAccelerometerListener();
        Notification notification = new Notification.Builder(this)
                .setContentTitle("Bumpy Drive")
                .setContentText("Collecting data")
                .setSmallIcon(R.drawable.ic_info_black_24dp)
                .build();
        // The notification id must be non-zero for startForeground; 111 is reused on every start.
        startForeground(111, notification);
        isRequestingLocationUpdates = true;
    }

    /**
     * Each recording gets a new listener and therefore a new series name; the registration result
     * is returned but the caller ignores it.
     */
    private boolean startAccelerometerListener() {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        String seriesName = getSeriesName();
        accelerometerEventListener = new AccelerometerEventListener(getApplicationContext(), seriesName);
        return sensorManager.registerListener(accelerometerEventListener, accelerometer,
                sensorDelay, ACC_MAX_REPORT_LATENCY_US);
    }

    @NonNull
    private String getSeriesName() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
        String currentDateandTime = sdf.format(new Date());
        return preferences.getString(this.getString(R.string.user_id_pref), "") + "-" + currentDateandTime;
    }

    /**
     * Reads interval, fastestInterval and maxWaitTime at call time, so remote values fetched
     * before this point apply.
     */
    protected void startLocationUpdates() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(this.interval)
                .setFastestInterval(this.fastestInterval)
                .setMaxWaitTime(this.maxWaitTime)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // With neither fine nor coarse location granted, no updates are requested, so
        // currentLocation stays as it was and, if never set, the listener drops every reading.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
    }

    private void stopLocationUpdates() {
        // A client that is not connected holds no updates, and removing through it throws.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    private void stopAccelerometerListener() {
        Log.d(getClass().toString(), "Unregistering accelerometr event listener");
        sensorManager.unregisterListener(accelerometerEventListener);
        if (accelerometerEventListener != null) {
            accelerometerEventListener.flush();
        }
        accelerometerEventListener = null;
    }

    /**
     * One job is built per stop; setReplaceCurrent with the fixed tag keeps at most one pending
     * upload, and Lifetime.FOREVER keeps it across device reboots.
     */
    private void scheduleDataUploadJob() {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(getApplicationContext()));
        Job uploadJob = dispatcher.newJobBuilder()
                .setService(ScheduledDataUploadService.class) // the JobService that will be called
                .setTag("data upload")
                .setRecurring(false)
                .setLifetime(Lifetime.FOREVER)
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(
                        getConnectivityOption()
                )
                .build();
        dispatcher.mustSchedule(uploadJob);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Skips setup while already recording, so a reconnect cannot start a second detector.
        if (!isRequestingLocationUpdates) {
            // A Handler made here binds to the looper of the thread running onConnected, so
            // results are posted back to that thread.
            MovementMotionReceiver resultReceiver = new MovementMotionReceiver(new Handler());
            resultReceiver.setReceiver(this);
            Bundle bundleForReceiver = new Bundle();
            // The detection services must read the same keys, "resultReceiver" inside the
            // "mybundle" extra.
            bundleForReceiver.putParcelable("resultReceiver", resultReceiver);
            // The preference reads false when unset, so activity recognition is the default path.
            if (preferenceHelper.getPreferenceBoolean(R.string.is_gps_based_driving_recognition_enabled)) {
                Intent movementIntent = new Intent(this, LocationBasedDrivingRecognition.class);
                movementIntent.putExtra("mybundle", bundleForReceiver);
                ServiceUtils.startForegroundService(this, movementIntent);
            } else {
                Intent intent = new Intent(this, MovementMonitorService.class);
                intent.putExtra("mybundle", bundleForReceiver);
                drivingRecognition = new ActivityRecognitionBasedDrivingRecognition(this, mGoogleApiClient);
                drivingRecognition.requestDrivingRecognitionUpdates(intent);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection stops collection with the same wait as service destruction. The
        // client reconnects by itself, and onConnected then sets up detection again.
        stopCollectingData(TimeUnit.MINUTES.toMillis(1));
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (currentLocation != null) {
            Log.d(getClass().toString(), "Updating location: " + currentLocation.getLatitude() + "|" + currentLocation.getLongitude() + "|" + currentLocation.getProvider() + " -> " + location.getLatitude() + "|" + location.getLongitude() + "|" + location.getProvider());
            // Both branches store the new fix; they differ only in what gets logged.
            currentLocation = location;
        } else {
            Log.d(getClass().toString(), "Updating location: " + location.getLatitude() + "|" + location.getLongitude() + "|" + location.getProvider());
            currentLocation = location;
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // IN_VEHICLE means driving was detected. Any other code counts as not driving.
        if (resultCode == DetectedActivity.IN_VEHICLE) {
            Log.d(getClass().toString(), "Start recording");
            // Reset on every IN_VEHICLE result, so stopping needs 30 s without one: IN_VEHICLE at
            // 0 s, then STILL at 20 s is ignored, and STILL at 31 s stops with a zero wait.
            started = System.currentTimeMillis();
            // After a stop from destruction or suspension, restarting is held off for one minute.
            if (!isRequestingLocationUpdates && hasStopTtlExpired()) {
                startCollectingData();
            }
        } else {
            if (isRequestingLocationUpdates && hasStartTtlExpired()) {
                Log.d(getClass().toString(), "Stop recording");
                // A zero wait lets the next IN_VEHICLE result restart collection immediately.
                stopCollectingData(0);
            }
        }
    }

    private boolean hasStartTtlExpired() {
        return System.currentTimeMillis() - started > START_TTL;
    }

    private boolean hasStopTtlExpired() {
        // The comparison is strict, so with a zero wait any later millisecond passes.
        return System.currentTimeMillis() - stopped > stopTtl;
    }

    private int getConnectivityOption() {
        // Unset preference reads false, so uploads default to unmetered networks only.
        if (preferenceHelper.getPreferenceBoolean(R.string.is_mobile_transfer_enabled)) {
            return Constraint.ON_ANY_NETWORK;
        } else {
            return Constraint.ON_UNMETERED_NETWORK;
        }
    }

    private void fetchRemoteConfig() {
        remoteConfigProvider.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Runs after both successful and failed fetches; values take effect at the next
                // startCollectingData, not in a recording already running, and the sensor delay is
                // narrowed from long to int.
                sensorDelay = (int) remoteConfigProvider.getLong(getResources().getString(R.string.remote_config_sensor_delay));
                maxWaitTime = remoteConfigProvider.getLong(getResources().getString(R.string.remote_config_gps_max_wait_time));
                fastestInterval = remoteConfigProvider.getLong(getResources().getString(R.string.remote_config_gps_fastest_interval));
                interval = remoteConfigProvider.getLong(getResources().getString(R.string.remote_config_gps_interval));
            }
        });
    }
}
