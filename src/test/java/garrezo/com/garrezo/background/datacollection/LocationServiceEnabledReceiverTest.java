/*
 * Checks the app's receiver for PROVIDERS_CHANGED: it starts DataCollectionService when GPS is on
 * and fine location is granted, starts nothing without the permission, and stops the service when
 * GPS is off. providersChanged sets the GPS state before broadcasting, because the receiver reads
 * that state when the broadcast arrives.
 */
package garrezo.com.garrezo.background.datacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceEnabledReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void providersChanged(boolean gpsEnabled) {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsEnabled);
        // sendBroadcast only queues delivery; the idle runs the receiver before the test checks
        // started or stopped services.
        app.sendBroadcast(new Intent("android.location.PROVIDERS_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gpsOnWithPermissionStartsDataCollection() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        providersChanged(true);
        assertEquals(DataCollectionService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionStartsNothing() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        providersChanged(true);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void gpsOffStopsDataCollection() {
        // The permission is not granted here, so the stop happens regardless of it.
        providersChanged(false);
        assertEquals(DataCollectionService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
