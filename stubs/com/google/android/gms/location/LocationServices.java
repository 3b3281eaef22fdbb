/*
 * Stand-in for Play services' LocationServices. The real fused location provider is served only
 * as AARs that do nothing without Google Play services on the device, which no machine here has,
 * so location requests are handed on to Android's LocationManager and its GPS provider.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
