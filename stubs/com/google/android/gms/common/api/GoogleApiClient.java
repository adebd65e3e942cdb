// Stand-in for Google Play services, which is not served here and runs in another app on a device.
// Sign-in is plain: a connection succeeds unless a test's own call to failNextConnection has set
// the next one to fail.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/** A connection to Play services for a set of APIs; results arrive on the main looper. */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private static ConnectionResult sNextFailure = null;

    private final Context mContext;
    private final List<Api> mApis;
    private final List<ConnectionCallbacks> mCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private boolean mConnecting = false;
    private boolean mConnected = false;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mApis = builder.mApis;
        mCallbacks = builder.mCallbacks;
        mFailedListeners = builder.mFailedListeners;
    }

    /** For tests only: the next connection of any client fails with this result. */
    public static void failNextConnection(ConnectionResult result) {
        sNextFailure = result;
    }

    public Context getContext() {
        return mContext;
    }

    public void connect() {
        if (mConnecting || mConnected) {
            return;
        }
        mConnecting = true;
        // This stub never contacts Play services: the outcome is whatever failNextConnection left,
        // cleared here so that only this one connection fails. The real client gets its result
        // from the service.
        final ConnectionResult failure = sNextFailure;
        sNextFailure = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                if (failure != null) {
                    for (OnConnectionFailedListener listener : mFailedListeners) {
                        listener.onConnectionFailed(failure);
                    }
                    return;
                }
                mConnected = true;
                for (Api api : mApis) {
                    api.mConnected.add(GoogleApiClient.this);
                }
                for (ConnectionCallbacks callbacks : mCallbacks) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        mConnecting = false;
        mConnected = false;
        for (Api api : mApis) {
            api.mConnected.remove(this);
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public static class Builder {
        private final Context mContext;
        private final List<Api> mApis = new ArrayList<>();
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        /** Scopes are granted by the plain sign-in. */
        public Builder addScope(Scope scope) {
            return this;
        }

        /**
         * Ignored in this stub; in the real library it makes the client sign in with the default
         * account.
         */
        public Builder useDefaultAccount() {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
