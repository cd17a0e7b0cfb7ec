/*
 * Nearby-stop record that sorts by distance in metres.
 */
package com.alnoria.android.buscordoba.model;

/**
 * A stop near the user, ordered nearest first.
 */
public class BusStop3 implements Comparable<BusStop3> {

    private String name;
    private int number;
    private int meters;

    public BusStop3(String name, int number, int meters) {
        this.name = name;
        this.number = number;
        this.meters = meters;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public int getMeters() {
        return meters;
    }

    @Override
    public int compareTo(BusStop3 other) {
        // Ascending metres by explicit comparison; stops at equal distance compare 0, so their
        // relative order depends on the sort used.
        return meters < other.meters ? -1 : (meters == other.meters ? 0 : 1);
    }
}
