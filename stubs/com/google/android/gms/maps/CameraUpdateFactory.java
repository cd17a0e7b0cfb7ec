/*
 * Stand-in for Google Maps' CameraUpdateFactory, under the member names the app calls:
 * a(LatLng, float) is newLatLngZoom, a(CameraPosition) newCameraPosition.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    public static CameraUpdate a(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }

    public static CameraUpdate a(CameraPosition position) {
        return new CameraUpdate(position.target, position.zoom);
    }
}
