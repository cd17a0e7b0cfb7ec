/*
 * Stand-in for Google Maps' UiSettings, under the member names the app calls: a(boolean) is the
 * zoom controls, b(boolean) the my-location button, c(boolean) the compass.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    public boolean zoomControls = true;
    public boolean myLocationButton;
    public boolean compass = true;

    public void a(boolean enabled) {
        zoomControls = enabled;
    }

    public void b(boolean enabled) {
        myLocationButton = enabled;
    }

    public void c(boolean enabled) {
        compass = enabled;
    }
}
