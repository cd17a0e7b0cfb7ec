package com.alnoria.android.buscordoba.model;

/**
 * Where a bus of a line is, in WGS84 degrees.
 */
public class VehiclePosition {

    private double latitude;
    private double longitude;

    public VehiclePosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
