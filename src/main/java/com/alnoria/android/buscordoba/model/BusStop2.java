package com.alnoria.android.buscordoba.model;

/**
 * A favourite stop: its number, name and the lines that serve it.
 */
public class BusStop2 {

    private int id;
    private String name;
    private String lines;

    public BusStop2(int id, String name, String lines) {
        this.id = id;
        this.name = name;
        this.lines = lines;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLines() {
        return lines;
    }
}
