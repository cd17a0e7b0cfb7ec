/*
 * Stand-in for Play services' fused location provider: getLastLocation is handed on to the platform LocationManager's last known location (GPS first, then network). As
 * Play services does, it refuses a client that is not connected.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {

    @SuppressWarnings("MissingPermission")
    public Location getLastLocation(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        LocationManager manager = (LocationManager) client.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null
                ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
