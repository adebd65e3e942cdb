// Stand-in for Google Play services, which is not served here and runs in another app on a device.
package com.google.android.gms.wearable;

import java.util.LinkedHashSet;
import java.util.Set;

/** A device on the data layer, with the message listeners attached to it. */
public class Node {
    private final String mId;
    final Set<MessageApi.MessageListener> mListeners = new LinkedHashSet<>();

    Node(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
