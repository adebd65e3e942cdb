// Stand-in for Google Play services, which is not served here and runs in another app on a device.
package com.google.android.gms.common.api;

import java.util.ArrayList;
import java.util.List;

/** An API a client can be built with; it knows which clients are connected with it. */
public class Api {
    final List<GoogleApiClient> mConnected = new ArrayList<>();

    public List<GoogleApiClient> getConnectedClients() {
        return new ArrayList<>(mConnected);
    }
}
