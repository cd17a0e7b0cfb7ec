/*
 * Holds one route of a line and builds its map markers once, in the constructor. It makes one
 * marker option per stop, in stop order, all tinted with the hue of the route colour and titled
 * from a string resource with the stop's id and name; callers add these to a map.
 */
package com.alnoria.android.buscordoba.map.route;

import android.content.Context;
import android.graphics.Color;

import com.alnoria.android.buscordoba.R;
import com.alnoria.android.buscordoba.model.BusStop;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A route of a line with its stops in order, drawn on the map in its own colour.
 */
public class BusRoute {

    private String name;
    private List<BusStop> stops;
    private int color;
    private List<MarkerOptions> stopMarkers = new ArrayList<>();

    public BusRoute(String name, List<BusStop> stops, int color, Context context) {
        this.name = name;
        this.stops = stops;
        this.color = color;

        // Marcadores de las paradas, en el tono del color de la ruta
        float[] hsv = new float[3];
        // Only the hue survives, because the default marker takes a hue alone; the colour's
        // saturation and brightness are dropped.
        Color.colorToHSV(color, hsv);
        BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(hsv[0]);
        for (BusStop stop : stops) {
            stopMarkers.add(new MarkerOptions()
                    .position(new LatLng(stop.getLatitude(), stop.getLongitude()))
                    .icon(icon)
                    .title(context.getString(R.string.stop_marker_title, stop.getId(), stop.getName())));
        }
    }

    public String getName() {
        return name;
    }

    public List<BusStop> getStops() {
        return stops;
    }

    public int getColor() {
        return color;
    }

    /**
     * Returns the same list object on every call, filled once in the constructor.
     */
    public List<MarkerOptions> getStopMarkers() {
        return stopMarkers;
    }
}
