/*
 * Holds the app-specific C2D_MESSAGE permission name as a string constant.
 */
package garrezo.com.garrezo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "garrezo.com.garrezo.permission.C2D_MESSAGE";
    }
}
