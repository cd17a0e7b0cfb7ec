/*
 * Stand-in for Google Maps' BitmapDescriptor: it names the marker image (a drawable resource or a
 * default marker's hue) and draws nothing.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    public final int resourceId;
    public final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
