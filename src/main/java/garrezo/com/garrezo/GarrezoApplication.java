/*
 * onCreate runs in order: Firebase is set up first, ahead of the remote config step, and the user
 * id comes last, under user_id_pref, the preference key other code reads it by.
 */
package garrezo.com.garrezo;

import android.app.Application;
import android.util.Log;

import garrezo.com.garrezo.background.common.PreferenceHelper;
import garrezo.com.garrezo.background.common.UserTmpIdService;
import garrezo.com.garrezo.common.RemoteConfigProvider;

import com.google.firebase.FirebaseApp;

/**
 * Sets the app going at process start: Firebase gets the app's context, remote config gets its
 * defaults, and a temporary user id is stored when none is, so recordings are named after the user.
 */
public class GarrezoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(getClass().toString(), "Starting application");
        FirebaseApp.initializeApp(this);
        new RemoteConfigProvider().initialize();
        PreferenceHelper preferenceHelper = new PreferenceHelper(this);
        // Only an empty stored value leads to a new id, so an id saved on an earlier start is
        // never replaced.
        if (preferenceHelper.getPreference(R.string.user_id_pref).isEmpty()) {
            preferenceHelper.savePreference(R.string.user_id_pref, UserTmpIdService.generateTmpUserId());
        }
    }
}
