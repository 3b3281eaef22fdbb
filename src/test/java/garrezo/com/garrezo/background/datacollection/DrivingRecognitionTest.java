/*
 * Tests both drive detectors on their own: setUp builds a MovementMotionReceiver that appends
 * every result code to reported and packs it into an intent under the mybundle and resultReceiver
 * keys the detectors read. One detector gets simulated GPS locations, the other gets recognition
 * results through deliver, and each test compares the collected codes.
 */
package garrezo.com.garrezo.background.datacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The two detectors report IN_VEHICLE or another activity to the ResultReceiver in their intent.
 */
@RunWith(RobolectricTestRunner.class)
public class DrivingRecognitionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> reported = new ArrayList<>();
    private Intent intent;

    @Before
    public void setUp() {
        // The handler runs on the main looper, so reported only fills when a test idles that
        // looper.
        MovementMotionReceiver receiver = new MovementMotionReceiver(new Handler(Looper.getMainLooper()));
        receiver.setReceiver((resultCode, resultData) -> reported.add(resultCode));
        Bundle bundle = new Bundle();
        bundle.putParcelable("resultReceiver", receiver);
        intent = new Intent().putExtra("mybundle", bundle);
        // currentLocation is static and would otherwise keep the last location of an earlier test.
        LocationBasedDrivingRecognition.currentLocation = null;
    }

    @Test
    public void gpsSpeedReportsFromTheSecondFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // startCommand hands over the intent carrying the receiver; idling then runs whatever the
        // start posted before any location is sent.
        Robolectric.buildService(LocationBasedDrivingRecognition.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // Speeds 12, 12 and 5 give two reports: none for the first location, IN_VEHICLE for the
        // second, STILL for the third, so a report needs an earlier location and the driving limit
        // lies above 5 and at most 12.
        for (float speed : new float[] {12, 12, 5}) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setSpeed(speed);
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        }
        assertEquals(List.of(DetectedActivity.IN_VEHICLE, DetectedActivity.STILL), reported);
    }

    @Test
    public void gpsDetectorStopsWhenItsClientFailsToConnect() {
        ServiceController<LocationBasedDrivingRecognition> controller =
                Robolectric.buildService(LocationBasedDrivingRecognition.class, intent).create();
        // A failed connection must end in stopSelf, which the shadow records.
        controller.get().onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
    }

    @Test
    public void activityRecognitionReportsInVehicleOnlyAboveSeventyFive() throws Exception {
        new ActivityRecognitionBasedDrivingRecognition(app, null)
                .requestDrivingRecognitionUpdates(new Intent(app, MovementMonitorService.class).putExtras(intent));
        // 80 reports IN_VEHICLE, 75 reports nothing at all, so the limit is strictly above 75;
        // STILL at 10 is still reported.
        deliver(DetectedActivity.IN_VEHICLE, 80);
        deliver(DetectedActivity.IN_VEHICLE, 75);
        deliver(DetectedActivity.STILL, 10);
        assertEquals(List.of(DetectedActivity.IN_VEHICLE, DetectedActivity.STILL), reported);
    }

    /**
     * Plays the device: sends the requested pending intent with a recognition result.
     */
    static void deliver(int activityType, int confidence) throws PendingIntent.CanceledException {
        Application app = RuntimeEnvironment.getApplication();
        // FLAG_NO_CREATE finds the pending intent registered through
        // requestDrivingRecognitionUpdates, or gives null when none was, and send below then
        // throws.
        PendingIntent pendingIntent = PendingIntent.getService(app, 0,
                new Intent(app, MovementMonitorService.class), PendingIntent.FLAG_NO_CREATE);
        ActivityRecognitionResult result = new ActivityRecognitionResult(
                Collections.singletonList(new DetectedActivity(activityType, confidence)), 0, 0);
        pendingIntent.send(app, 0, new Intent().putExtra(ActivityRecognitionResult.EXTRA_RESULT, result));
        // Robolectric only records the start, so the intent service is built from the recorded
        // intent, which holds both the result and the receiver bundle, and handled by hand.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(MovementMonitorService.class, started).create().handleIntent();
        // The receiver posts to the main looper, so this idle delivers the report.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
