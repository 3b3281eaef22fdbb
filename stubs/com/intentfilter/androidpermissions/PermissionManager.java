/*
 * Stand-in for the android-permissions library's PermissionManager, which no registry here
 * serves. It answers from the permissions the context holds: granted when it holds every one,
 * else denied. The dialog that asks the user is the device's; a run grants permissions as the
 * user would.
 */
package com.intentfilter.androidpermissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.Collection;

public class PermissionManager {

    private final Context context;

    private PermissionManager(Context context) {
        this.context = context;
    }

    public static PermissionManager getInstance(Context context) {
        return new PermissionManager(context.getApplicationContext());
    }

    public void checkPermissions(Collection<String> permissions, PermissionRequestListener listener) {
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                // Denied at the first permission not held, without asking the user, whereas the
                // library would request it.
                listener.onPermissionDenied();
                return;
            }
        }
        listener.onPermissionGranted();
    }

    public interface PermissionRequestListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }
}
