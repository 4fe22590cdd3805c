// Stand-in for Google Play services' Api (a host program on the device, not served here): a
// service a GoogleApiClient is built for.
package com.google.android.gms.common.api;

public final class Api {
}
