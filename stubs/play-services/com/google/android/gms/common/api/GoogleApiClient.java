// Stands in for Google Play services (which can't run here): a client that "connects" by posting
// onConnected(null) to its callbacks on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) { this.context = context; }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks.add(callbacks);
            return this;
        }

        /** The listener is never called: a stand-in connection does not fail. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) { return this; }
        /**
         * The API is ignored and build accepts a client with none, unlike Play services, whose
         * build fails when no API was added.
         */
        public Builder addApi(Api api) { return this; }
        public GoogleApiClient build() { return new GoogleApiClient(context, callbacks); }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private final Runnable notifyConnected = this::notifyConnected;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = new ArrayList<>(callbacks);
    }

    /** The Context given to the Builder (used by LocationServices). */
    public Context getContext() { return context; }

    public void connect() {
        if (connected) {
            return;
        }
        handler.removeCallbacks(notifyConnected);
        handler.post(notifyConnected);
    }

    public boolean isConnected() { return connected; }

    public void disconnect() {
        handler.removeCallbacks(notifyConnected);
        connected = false;
    }

    private void notifyConnected() {
        connected = true;
        for (ConnectionCallbacks callback : callbacks) {
            callback.onConnected(null);
        }
    }
}
