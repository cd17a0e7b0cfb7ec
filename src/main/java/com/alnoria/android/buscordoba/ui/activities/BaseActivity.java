package com.alnoria.android.buscordoba.ui.activities;

import android.content.Context;
import android.support.v7.app.ActionBarActivity;

import com.google.a.a.a.l;

public class BaseActivity extends ActionBarActivity {

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart() and is paired with the b call in onStop.
        l.a((Context) this).a(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        l.a((Context) this).b(this);
    }
}
