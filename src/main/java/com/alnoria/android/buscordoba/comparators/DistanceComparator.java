package com.alnoria.android.buscordoba.comparators;

import com.alnoria.android.buscordoba.model.BusEstimation;

import java.util.Comparator;

/**
 * Sooner first arrival first; a line without estimate (negative seconds) goes last.
 */
public class DistanceComparator implements Comparator<BusEstimation> {

    @Override
    public int compare(BusEstimation first, BusEstimation second) {
        int a = first.getFirstArrival().getSeconds();
        int b = second.getFirstArrival().getSeconds();
        if (a < 0 || b < 0) {
            return (a < 0 ? 1 : 0) - (b < 0 ? 1 : 0);
        }
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
