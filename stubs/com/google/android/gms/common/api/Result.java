// Stand-in for Google Play services, which is not served here and runs in another app on a device.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
