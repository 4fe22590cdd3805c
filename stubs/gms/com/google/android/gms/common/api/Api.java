// Stand-in for Google Play services' Api (a host program on the device, not served here): the
// name of a service a GoogleApiClient is built for.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
