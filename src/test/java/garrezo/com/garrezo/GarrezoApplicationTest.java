/*
 * Checks what GarrezoApplication.onCreate leaves behind. Robolectric creates the manifest's
 * application and runs its onCreate before each test, so the first test only reads the remote
 * config defaults and the generated id, while the second saves an id and runs onCreate again.
 */
package garrezo.com.garrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import garrezo.com.garrezo.background.common.PreferenceHelper;
import garrezo.com.garrezo.common.RemoteConfigProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GarrezoApplicationTest {

    @Test
    public void startSetsRemoteConfigDefaultsAndUserId() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GarrezoApplication);
        RemoteConfigProvider config = new RemoteConfigProvider();
        // Keys are looked up through their string resources; the expected numbers are the defaults
        // that RemoteConfigProvider.initialize set during start.
        assertEquals(5000, config.getLong(app.getString(R.string.remote_config_network_batch_size)));
        assertEquals(0, config.getLong(app.getString(R.string.remote_config_sensor_delay)));
        assertEquals(1000, config.getLong(app.getString(R.string.remote_config_gps_interval)));
        assertEquals(1000, config.getLong(app.getString(R.string.remote_config_gps_fastest_interval)));
        assertEquals(3000, config.getLong(app.getString(R.string.remote_config_gps_max_wait_time)));
        assertTrue(new PreferenceHelper(app).getPreference(R.string.user_id_pref).startsWith("User-"));
    }

    @Test
    public void storedUserIdIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        new PreferenceHelper(app).savePreference(R.string.user_id_pref, "driver-7");
        // A second onCreate, as on a later start, must leave the saved id alone.
        app.onCreate();
        assertEquals("driver-7", new PreferenceHelper(app).getPreference(R.string.user_id_pref));
    }
}
