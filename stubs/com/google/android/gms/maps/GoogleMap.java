/*
 * Stand-in for Google Maps' GoogleMap, under the member names the app calls. It draws nothing: it
 * keeps the markers, camera and listeners it is given.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnInfoWindowClickListener {
        /** onInfoWindowClick */
        void c(Marker marker);
    }

    public interface InfoWindowAdapter {
        /** getInfoWindow */
        View a(Marker marker);

        /** getInfoContents */
        View b(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraUpdate camera;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    /** addMarker */
    public Marker a(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** clear */
    public void b() {
        markers.clear();
    }

    /** moveCamera */
    public void a(CameraUpdate update) {
        camera = update;
    }

    /** setMapType */
    public void a(int type) {
    }

    /** setMyLocationEnabled */
    public void a(boolean enabled) {
    }

    /** setOnInfoWindowClickListener */
    public void a(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** setInfoWindowAdapter */
    public void a(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** getUiSettings */
    public UiSettings e() {
        return uiSettings;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public CameraUpdate getCamera() {
        return camera;
    }

    public OnInfoWindowClickListener getInfoWindowClickListener() {
        return infoWindowClickListener;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }
}
