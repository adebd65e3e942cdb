// Stand-in for Google Play services, which is not served here and runs in another app on a device.
package com.google.android.gms.common.api;

/** An OAuth scope that a client asks for. */
public class Scope {
    private final String mUri;

    public Scope(String uri) {
        mUri = uri;
    }
}
