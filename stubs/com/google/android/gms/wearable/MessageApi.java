// Stand-in for Google Play services, which is not served here and runs in another app on a device.
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;

public class MessageApi {
    /** The status Play services gives a message to a node that isn't connected. */
    private static final int TARGET_NODE_NOT_CONNECTED = 4000;

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public static class SendMessageResult implements Result {
        private final Status mStatus;

        SendMessageResult(Status status) {
            mStatus = status;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }
    }

    /** Attaches the listener to the client's node. */
    public void addListener(GoogleApiClient client, MessageListener listener) {
        Wearable.node(client).mListeners.add(listener);
    }

    public void removeListener(GoogleApiClient client, MessageListener listener) {
        Wearable.node(client).mListeners.remove(listener);
    }

    /** Delivers the message to the listeners of the connected node with that id. */
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
            String path, byte[] data) {
        for (GoogleApiClient other : Wearable.API.getConnectedClients()) {
            final Node node = Wearable.node(other);
            if (node.getId().equals(nodeId)) {
                final MessageEvent event = new MessageEvent(path, data);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (MessageListener listener : new ArrayList<>(node.mListeners)) {
                            listener.onMessageReceived(event);
                        }
                    }
                });
                return new PendingResult<>(new SendMessageResult(Status.SUCCESS));
            }
        }
        return new PendingResult<>(
                new SendMessageResult(new Status(TARGET_NODE_NOT_CONNECTED)));
    }
}
