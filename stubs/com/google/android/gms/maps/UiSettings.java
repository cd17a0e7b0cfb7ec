/*
 * Stand-in for Google Maps' UiSettings, under the member names the app calls: a(boolean) is the
 * zoom controls, b(boolean) the my-location button, c(boolean) the compass. With nothing drawn,
 * they change nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }

    public void c(boolean enabled) {
    }
}
