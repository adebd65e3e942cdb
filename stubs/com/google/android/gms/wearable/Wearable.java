// Stand-in for Google Play services, which is not served here and runs in another app on a device.
// The data layer is in-process: each connected client built with API is a node of its own.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;
import java.util.WeakHashMap;

public class Wearable {
    public static final Api API = new Api();
    public static final NodeApi NodeApi = new NodeApi();
    public static final MessageApi MessageApi = new MessageApi();

    private static final Map<GoogleApiClient, Node> sNodes = new WeakHashMap<>();
    private static int sNodeCount = 0;

    /** The node that stands for this client. */
    static Node node(GoogleApiClient client) {
        Node node = sNodes.get(client);
        if (node == null) {
            node = new Node("node-" + ++sNodeCount);
            sNodes.put(client, node);
        }
        return node;
    }
}
