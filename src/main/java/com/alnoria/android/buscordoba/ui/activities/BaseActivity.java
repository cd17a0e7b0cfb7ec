/*
 * Base activity that reports each start and stop to EasyTracker analytics, so subclasses such as
 * SearchActivity get tracked without any code of their own.
 */
package com.alnoria.android.buscordoba.ui.activities;

import android.support.v7.app.ActionBarActivity;

import com.google.analytics.tracking.android.EasyTracker;

public class BaseActivity extends ActionBarActivity {

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart() and is paired with activityStop in onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
