/*
 * Lists the runtime permissions the app requires, here only fine location access.
 */
package garrezo.com.garrezo;

import java.util.Arrays;
import java.util.List;

public class Consts {

    public static final List<String> REQUIRED_PERMISSIONS =
            Arrays.asList(
                    android.Manifest.permission.ACCESS_FINE_LOCATION
            );
}
