/*
 * Stand-in for Play services' GoogleApiClient, under the member names the app calls: b() is
 * connect, which reports the connection at once, c() disconnect, d() isConnected.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        /** onConnected */
        void a(Bundle connectionHint);

        /** onConnectionSuspended */
        void a(int cause);
    }

    public interface OnConnectionFailedListener {
        /** onConnectionFailed */
        void a(ConnectionResult result);
    }

    public static final class Builder {

        private final Context context;
        private ConnectionCallbacks callbacks;

        public Builder(Context context) {
            this.context = context;
        }

        /** addConnectionCallbacks */
        public Builder a(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /** addOnConnectionFailedListener: this stand-in never fails to connect. */
        public Builder a(OnConnectionFailedListener listener) {
            return this;
        }

        /** addApi */
        public Builder a(Api api) {
            return this;
        }

        /** build */
        public GoogleApiClient b() {
            return new GoogleApiClient(context, callbacks);
        }
    }

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private boolean connected;

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
        this.context = context.getApplicationContext();
        this.callbacks = callbacks;
    }

    public Context getContext() {
        return context;
    }

    public void b() {
        connected = true;
        if (callbacks != null) {
            callbacks.a((Bundle) null);
        }
    }

    public void c() {
        connected = false;
    }

    public boolean d() {
        return connected;
    }
}
