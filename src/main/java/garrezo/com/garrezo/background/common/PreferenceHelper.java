/*
 * Wraps the app's default SharedPreferences to read and write string and boolean values under keys
 * given as string resource ids. Each call resolves the id through the stored context and fetches
 * the default preferences again, so the helper keeps no state beyond the context.
 */
package garrezo.com.garrezo.background.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {

    private Context context;

    public PreferenceHelper(Context context) {
        this.context = context;
    }

    public void savePreference(Integer keyId, String value) {

        SharedPreferences.Editor editor = getEditor();

        editor.putString(context.getString(keyId), value);

        // commit writes to disk synchronously, so the value is persisted before this method
        // returns but the calling thread blocks meanwhile.
        editor.commit();
    }

    public String getPreference(Integer keyId) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // A key that was never saved reads as an empty string.
        return sharedPref.getString(context.getString(keyId), "");

    }

    public void savePreference(Integer keyId, boolean value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(context.getString(keyId), value);
        editor.commit();
    }

    public boolean getPreferenceBoolean(int keyId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A key that was never saved reads as false.
        return sharedPreferences.getBoolean(context.getString(keyId), false);
    }

    private SharedPreferences.Editor getEditor() {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context);

        return sharedPref.edit();
    }
}
