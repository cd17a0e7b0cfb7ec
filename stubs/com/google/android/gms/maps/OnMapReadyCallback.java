/*
 * Stand-in for Google Maps' OnMapReadyCallback; a(GoogleMap) is onMapReady.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void a(GoogleMap googleMap);
}
