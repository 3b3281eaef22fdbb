/*
 * Drives DataCollectionService through Robolectric shadows: setUp grants fine location, enables
 * GPS and adds an accelerometer, and each test creates the service and feeds it activity results,
 * through DrivingRecognitionTest.deliver or by calling onReceiveResult directly. Looper time is
 * moved on by hand so the TTLs pass without waiting, and the tests then check the chosen detector,
 * the foreground notification, the listeners, the entry rows and the pending upload jobs.
 */
package garrezo.com.garrezo.background.datacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;

import garrezo.com.garrezo.R;
import garrezo.com.garrezo.background.common.FeedWriterDbHelper;
import garrezo.com.garrezo.background.common.PreferenceHelper;
import garrezo.com.garrezo.background.dataupload.ScheduledDataUploadService;

import com.google.android.gms.location.DetectedActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The app's package is instrumented, so that its System.currentTimeMillis() follows the looper's
 * clock and the start and stop TTLs can pass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "garrezo.com.garrezo")
public class DataCollectionServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocationManager locationManager;
    private SensorManager sensorManager;
    private Sensor accelerometer;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        // currentLocation is static, so without this reset a location from an earlier test would
        // reach the next one.
        DataCollectionService.currentLocation = null;
    }

    /**
     * Idles one second after create so that work the service posts while starting has run before a
     * test checks for it.
     */
    private ServiceController<DataCollectionService> connectedService() {
        ServiceController<DataCollectionService> controller = Robolectric.buildService(DataCollectionService.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }

    @Test
    public void detectsDrivingByActivityRecognitionByDefault() {
        connectedService();
        // FLAG_NO_CREATE returns an existing matching PendingIntent or null, so non-null shows
        // updates were requested for MovementMonitorService, while no started service shows the
        // GPS detector stayed off.
        assertNotNull(PendingIntent.getService(app, 0, new Intent(app, MovementMonitorService.class),
                PendingIntent.FLAG_NO_CREATE));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void detectsDrivingByGpsWhenPreferred() {
        new PreferenceHelper(app).savePreference(R.string.is_gps_based_driving_recognition_enabled, true);
        connectedService();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationBasedDrivingRecognition.class.getName(), started.getComponent().getClassName());
        // The ResultReceiver travels in the mybundle extra under resultReceiver, the same keys
        // DrivingRecognitionTest builds by hand.
        assertNotNull(started.getBundleExtra("mybundle").getParcelable("resultReceiver"));
    }

    @Test
    public void drivingRecordsAccelerationsAfterTheFirstFixUntilTheServiceStops() throws Exception {
        ServiceController<DataCollectionService> controller = connectedService();
        DataCollectionService service = controller.get();
        // Confidence 90 is above the 75 limit that DrivingRecognitionTest shows, so recording
        // starts: a foreground notification and one accelerometer listener.
        DrivingRecognitionTest.deliver(DetectedActivity.IN_VEHICLE, 90);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(1, shadowOf(sensorManager).getListeners().size());

        // These five come before any location, and the final count shows that none of them is
        // stored.
        sendAccelerations(5);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.25);
        fix.setLongitude(21.0);
        shadowOf(locationManager).simulateLocation(fix);
        // Idling delivers the simulated location to the service, after which every event is saved
        // with 52.25 and 21.0.
        shadowOf(Looper.getMainLooper()).idle();
        // One full DB_LOAD_BATCH_SIZE batch plus 3 more; the count below checks that the 3 left
        // over are written too once the service is destroyed.
        sendAccelerations(AccelerometerEventListener.DB_LOAD_BATCH_SIZE + 3);
        controller.destroy();
        // The inserts are expected on AsyncTask.SERIAL_EXECUTOR, which runs tasks one at a time in
        // order, so once this countDown runs every insert queued before it has finished.
        CountDownLatch inserted = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(inserted::countDown);
        assertTrue(inserted.await(30, TimeUnit.SECONDS));

        // Series names start with the stored user id and a dash.
        String series = new PreferenceHelper(app).getPreference(R.string.user_id_pref) + "-";
        try (SQLiteDatabase db = new FeedWriterDbHelper(app).getReadableDatabase();
             Cursor cursor = db.rawQuery("SELECT count(*), min(series), max(latitude), max(longitude), max(z) FROM entry", null)) {
            cursor.moveToFirst();
            assertEquals(AccelerometerEventListener.DB_LOAD_BATCH_SIZE + 3, cursor.getInt(0));
            assertTrue(cursor.getString(1).startsWith(series));
            assertEquals(52.25, cursor.getDouble(2), 0);
            assertEquals(21.0, cursor.getDouble(3), 0);
            assertEquals(9.81, cursor.getDouble(4), 0.001);
        }
    }

    private void sendAccelerations(int count) {
        // Sends count identical readings, with timestamps 0 to count - 1, to every registered
        // listener.
        for (int i = 0; i < count; i++) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setTimestamp(i).setValues(new float[] {0.1f, 0.2f, 9.81f}).build());
        }
    }

    @Test
    public void notDrivingStopsOnlyAfterTheStartTtlAndSchedulesUpload() {
        DataCollectionService service = connectedService().get();
        service.onReceiveResult(DetectedActivity.IN_VEHICLE, null);
        // 20 s after start the start TTL has not passed, so this STILL must neither stop recording
        // nor schedule an upload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        service.onReceiveResult(DetectedActivity.STILL, null);
        assertFalse(shadowOf(service).isForegroundStopped());
        assertTrue(pendingUploadJobs().isEmpty());

        // 31 s after start in all, past the start TTL, so this STILL stops recording and releases
        // the location and sensor listeners.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        service.onReceiveResult(DetectedActivity.STILL, null);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
        // Without is_mobile_transfer_enabled the upload waits for an unmetered network; the next
        // test sets that preference.
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, pendingUploadJobs().get(0).getNetworkType());
    }

    @Test
    public void destroyingSchedulesUploadOnAnyNetworkWhenMobileTransferIsOn() {
        new PreferenceHelper(app).savePreference(R.string.is_mobile_transfer_enabled, true);
        // Even with nothing recorded, destroy schedules exactly one job, served by
        // ScheduledDataUploadService.
        connectedService().destroy();
        List<JobInfo> jobs = pendingUploadJobs();
        assertEquals(1, jobs.size());
        assertEquals(ScheduledDataUploadService.class.getName(), jobs.get(0).getService().getClassName());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, jobs.get(0).getNetworkType());
    }

    @Test
    public void drivingDoesNotRestartRecordingWithinTheStopTtl() {
        DataCollectionService service = connectedService().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // A suspended connection counts as a stop, so the stop TTL starts now and the IN_VEHICLE
        // just after is ignored.
        service.onConnectionSuspended(0);
        service.onReceiveResult(DetectedActivity.IN_VEHICLE, null);
        assertNull(shadowOf(service).getLastForegroundNotification());
        // 61 s later the stop TTL is over, so the same result starts recording; the TTL is
        // therefore no longer than 61 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        service.onReceiveResult(DetectedActivity.IN_VEHICLE, null);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    private List<JobInfo> pendingUploadJobs() {
        return ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
    }
}
