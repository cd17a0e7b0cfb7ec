/*
 * Stand-in for Google Maps' BitmapDescriptorFactory, under the member names the app calls:
 * a(int) from a drawable resource, defaultMarker(float) in a hue.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor a(int resourceId) {
        return new BitmapDescriptor(resourceId, -1);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(0, hue);
    }
}
