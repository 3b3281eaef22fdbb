/*
 * Wraps the Firebase Remote Config singleton: initialize installs the XML defaults, fetch
 * downloads and activates remote values, and getLong reads the active value. Call initialize
 * before relying on getLong, so that keys never fetched resolve to the defaults.
 */
package garrezo.com.garrezo.common;

import android.support.annotation.NonNull;
import android.util.Log;

import garrezo.com.garrezo.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigProvider
{
    // 60min
    private static final int CACHE_EXPIRATION = 3600;

    private FirebaseRemoteConfig remoteConfig;

    public RemoteConfigProvider()
    {
        remoteConfig = FirebaseRemoteConfig.getInstance();
    }

    public void initialize()
    {
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    public Task<Void> fetch()
    {
        remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();

        // Values cached within the last 3600 seconds are reused instead of being fetched again.
        // Only a successful fetch is activated, so after a failure getLong keeps returning the
        // previous or default values.
        return remoteConfig.fetch(CACHE_EXPIRATION).addOnCompleteListener(new OnCompleteListener<Void>()
        {
            @Override
            public void onComplete(@NonNull Task<Void> task)
            {
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();
                }
                else {
                    Log.w(getClass().toString(), "Remote Config fetch failed!");
                }
            }
        });
    }

    public long getLong(String key)
    {
        return remoteConfig.getLong(key);
    }
}
