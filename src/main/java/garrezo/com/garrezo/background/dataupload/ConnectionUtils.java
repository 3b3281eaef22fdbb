/*
 * Blocks while polling every network for a connected one, sleeping 10 seconds between checks, for
 * up to MAX_RETRIES checks. With the default of 3, a device with no connection waits about 20
 * seconds before isConnected returns false.
 */
package garrezo.com.garrezo.background.dataupload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

public class ConnectionUtils {

    private static final int DELAY = 10_000;

    /**
     * Public and mutable, so a change affects every caller. A value of 3 means checks at roughly
     * 0, 10 and 20 seconds.
     */
    public static int MAX_RETRIES = 3;

    public static boolean isConnected(Context context) {
        int retry = 0;
        while (canRetry(retry)) {
            if (checkAllNetworks(context)){
                return true;
            }
            retry++;
            // executeRetry checks the limit again, so there is no sleep after the final failed
            // check. With 3 retries, retry reaches 3, no sleep happens, and the loop ends.
            executeRetry(retry);
        }
        Log.d(ConnectionUtils.class.toString(), "Not connected to network. Data will be uploaded next time");
        return false;
    }

    private static void executeRetry(int retry) {
        if (canRetry(retry)){
            waitForConnection();
            Log.d(ConnectionUtils.class.toString(), "Checking for connection again: " + retry);
        }
    }

    public static boolean checkAllNetworks(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = connectivityManager.getAllNetworks();
        boolean connected = false;
        for (Network network : networks) {
            // connected is overwritten on each pass, and the break keeps a true value. An empty
            // network array gives false.
            connected = network != null && connectivityManager.getNetworkInfo(network) != null
                    && connectivityManager.getNetworkInfo(network).isConnected();
            if (connected) {
                Log.d(ConnectionUtils.class.toString(), "Connected to network. Starting upload service");
                break;
            }
        }
        return connected;
    }

    private static boolean canRetry(int retry) {
        return retry < MAX_RETRIES;
    }

    private static void waitForConnection() {
        try {
            Log.d(ConnectionUtils.class.toString(), "Waiting for connection (ms): " + DELAY);
            Thread.sleep(DELAY);
        } catch (InterruptedException e) {
            Log.d(ConnectionUtils.class.toString(), "Exception when waiting for connectivity: ", e);
        }
    }
}
