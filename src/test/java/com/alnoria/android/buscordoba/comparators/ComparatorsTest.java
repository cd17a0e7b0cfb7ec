/*
 * Sorts hand-built estimations with each of the two comparators and checks the resulting line
 * order. Only the first arrival's seconds and the order number differ between entries, so each
 * test shows which of the two a comparator reads.
 */
package com.alnoria.android.buscordoba.comparators;

import static org.junit.Assert.assertEquals;

import com.alnoria.android.buscordoba.model.Arrival;
import com.alnoria.android.buscordoba.model.BusEstimation;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ComparatorsTest {

    /**
     * Each estimation gets a first arrival of the given seconds at 100 m and a second arrival of
     * -1/-1, so only the seconds argument can change the time sort.
     */
    private static BusEstimation estimation(String line, int seconds, int order) {
        BusEstimation estimation = new BusEstimation(new Arrival(seconds, 100), new Arrival(-1, -1), line, "");
        estimation.setOrderNumber(order);
        return estimation;
    }

    private static List<String> lines(List<BusEstimation> estimations) {
        List<String> lines = new ArrayList<>();
        for (BusEstimation estimation : estimations) {
            lines.add(estimation.getLineNumber());
        }
        return lines;
    }

    @Test
    public void byTimeTheSoonerComesFirstAndALineWithoutEstimateLast() {
        // Collections.sort is stable, so "none" stays ahead of "none too" when the comparator
        // ranks two -1 entries as equal.
        List<BusEstimation> estimations = new ArrayList<>(Arrays.asList(estimation("none", -1, 1),
                estimation("late", 900, 2), estimation("soon", 60, 3), estimation("none too", -1, 4)));
        Collections.sort(estimations, new DistanceComparator());
        assertEquals(Arrays.asList("soon", "late", "none", "none too"), lines(estimations));
    }

    @Test
    public void byLineTheOrderNumberDecides() {
        // By time these would sort C1 (60), 1 (900), 3 (-1). Order numbers 1, 3, 4 give 1, 3, C1
        // instead, which shows the arrival time is ignored.
        List<BusEstimation> estimations = new ArrayList<>(Arrays.asList(estimation("C1", 60, 4),
                estimation("1", 900, 1), estimation("3", -1, 3)));
        Collections.sort(estimations, new OrderComparator());
        assertEquals(Arrays.asList("1", "3", "C1"), lines(estimations));
    }
}
