// Stand-in for Google Play services, which is not served here and runs in another app on a device.
package com.google.android.gms.common.api;

/** An OAuth scope that a client asks for; the plain sign-in grants it. */
public class Scope {

    public Scope(String uri) {
    }
}
