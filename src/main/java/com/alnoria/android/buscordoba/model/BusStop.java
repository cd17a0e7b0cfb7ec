/*
 * Stop record with no setters; BusRoute reads its coordinates for marker positions and its id and
 * name for marker titles.
 */
package com.alnoria.android.buscordoba.model;

/**
 * A stop of a route on the map.
 */
public class BusStop {

    private int id;
    private String name;
    private double latitude;
    private double longitude;
    /**
     * Carried as given; with no setter, a changed favourite state needs a new object.
     */
    private boolean favorite;

    public BusStop(int id, String name, double latitude, double longitude, boolean favorite) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.favorite = favorite;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isFavorite() {
        return favorite;
    }
}
