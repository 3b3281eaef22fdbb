/*
 * Starts the given service intent through the context's plain startService call.
 */
package garrezo.com.garrezo.background;

import android.content.Context;
import android.content.Intent;

public class ServiceUtils {
    public static void startForegroundService(Context ctx, Intent intent) {
        ctx.startService(intent);
    }
}
