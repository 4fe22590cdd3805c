// Stand-in for Google Play services' LocationServices (a host program on the device, not served
// here): the fused location is Android's own last known location.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
