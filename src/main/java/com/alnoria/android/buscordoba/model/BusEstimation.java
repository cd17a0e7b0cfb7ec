/*
 * Holds one line's estimate at a stop; every field but the order number is fixed at construction,
 * and the order number is set afterwards.
 */
package com.alnoria.android.buscordoba.model;

/**
 * The next two arrivals of a line at a stop, with the route of the first bus.
 */
public class BusEstimation {

    private Arrival firstArrival;
    private Arrival secondArrival;
    private String lineNumber;
    private String route;
    /**
     * Zero until setOrderNumber is called; OrderComparator sorts by it.
     */
    private int orderNumber;

    public BusEstimation(Arrival firstArrival, Arrival secondArrival, String lineNumber,
                         String route) {
        this.firstArrival = firstArrival;
        this.secondArrival = secondArrival;
        this.lineNumber = lineNumber;
        this.route = route;
    }

    /**
     * Negative seconds here mean no estimate, and DistanceComparator sorts such lines last.
     */
    public Arrival getFirstArrival() {
        return firstArrival;
    }

    public Arrival getSecondArrival() {
        return secondArrival;
    }

    public String getLineNumber() {
        return lineNumber;
    }

    public String getRoute() {
        return route;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }
}
