/*
 * Labels for mobile network generation, plus UNKNOWN.
 */
package garrezo.com.garrezo.background.dataupload;

public enum MobileNetworkType {
    MOBILE_2G,
    MOBILE_3G,
    MOBILE_4G,
    UNKNOWN
}
