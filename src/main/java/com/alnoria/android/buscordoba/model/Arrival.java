package com.alnoria.android.buscordoba.model;

/**
 * A bus arrival estimate; -1 seconds and metres when there is none.
 */
public class Arrival {

    private int seconds;
    private int meters;

    public Arrival(int seconds, int meters) {
        this.seconds = seconds;
        this.meters = meters;
    }

    public int getSeconds() {
        return seconds;
    }

    public int getMeters() {
        return meters;
    }
}
