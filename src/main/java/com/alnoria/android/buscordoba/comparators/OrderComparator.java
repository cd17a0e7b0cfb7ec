/*
 * Orders estimations ascending by order number, which stays 0 until setOrderNumber is called,
 * returning only -1, 0 or 1.
 */
package com.alnoria.android.buscordoba.comparators;

import com.alnoria.android.buscordoba.model.BusEstimation;

import java.util.Comparator;

/**
 * By the line's order number.
 */
public class OrderComparator implements Comparator<BusEstimation> {

    @Override
    public int compare(BusEstimation first, BusEstimation second) {
        int a = first.getOrderNumber();
        int b = second.getOrderNumber();
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
