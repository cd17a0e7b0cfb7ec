/*
 * Stand-in for Google Maps' MapView, under the member names the app calls. It draws nothing; the
 * map it holds is handed to the ready callback at once.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** getMapAsync */
    public void a(OnMapReadyCallback callback) {
        callback.a(map);
    }

    /** onCreate */
    public void a(Bundle savedInstanceState) {
    }

    /** onResume */
    public void a() {
    }

    /** onPause */
    public void b() {
    }

    /** onSaveInstanceState */
    public void b(Bundle outState) {
    }

    /** onDestroy */
    public void c() {
    }

    /** onLowMemory */
    public void d() {
    }
}
