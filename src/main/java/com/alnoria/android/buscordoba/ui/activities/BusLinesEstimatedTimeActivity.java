/*
 * Titles the action bar with the stop number and name from the intent extras and, on first
 * creation only, adds the estimates and information fragments to their frames.
 */
package com.alnoria.android.buscordoba.ui.activities;

import android.os.Bundle;

import com.alnoria.android.buscordoba.R;
import com.alnoria.android.buscordoba.ui.fragments.BusLinesEstimatedTimeFragment;
import com.alnoria.android.buscordoba.ui.fragments.BusStopInformationFragment;

/**
 * A stop's arrival estimates and, below them, the lines that serve it.
 */
public class BusLinesEstimatedTimeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_lines_estimated_time);
        // A missing number extra shows 0 in the title; a missing name leaves the subtitle null.
        getSupportActionBar().setTitle(getString(R.string.stop) + " " + getIntent()
                .getIntExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop", 0));
        getSupportActionBar().setSubtitle(getIntent()
                .getStringExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStopName"));

        // Skipped on recreation because the fragment manager restores both fragments; adding them
        // again would stack duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.estimates_frame, new BusLinesEstimatedTimeFragment())
                    .add(R.id.information_frame, new BusStopInformationFragment())
                    .commit();
        }
    }
}
