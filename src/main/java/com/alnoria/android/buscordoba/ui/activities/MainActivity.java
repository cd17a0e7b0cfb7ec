/*
 * Chooses at start-up between a splash and the main screen by comparing the stored
 * database_version with DatabaseHelper.DB_VERSION. The splash calls onContinueClicked, which
 * removes it and builds the main screen. The main screen sets up the toolbar, the drawer toggle
 * and a three-entry drawer list whose clicks swap the content fragment. drawerLayout and
 * drawerList are set only in showMainScreen, so selectEntry must not run before it.
 */
package com.alnoria.android.buscordoba.ui.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alnoria.android.buscordoba.R;
import com.alnoria.android.buscordoba.database.DatabaseHelper;
import com.alnoria.android.buscordoba.ui.fragments.BusLinesFragment;
import com.alnoria.android.buscordoba.ui.fragments.FavoriteBusStopsFragment;
import com.alnoria.android.buscordoba.ui.fragments.NearbyBusStopsFragment;
import com.alnoria.android.buscordoba.ui.fragments.SplashFragment;

/**
 * The launcher. Until the bundled data of the current version is in the database it shows the
 * splash; then the main screen, whose drawer switches between lines, favourites and nearby stops.
 */
public class MainActivity extends BaseActivity implements SplashFragment.SplashListener {

    private DrawerLayout drawerLayout;
    private ListView drawerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        // A missing key reads as 0, so unless DB_VERSION is 0 a first install shows the splash
        // too.
        if (prefs.getInt("database_version", 0) != DatabaseHelper.DB_VERSION) {
            // On recreation the fragment manager restores the splash, so it is added only once.
            if (savedInstanceState == null) {
                SplashFragment splash = new SplashFragment();
                Bundle args = new Bundle();
                // isUpdate is true when some other version was stored before and false on a first
                // install.
                args.putBoolean("isUpdate", prefs.contains("database_version"));
                splash.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .replace(android.R.id.content, splash).commit();
            }
        } else {
            showMainScreen(savedInstanceState);
        }
    }

    @Override
    public void onContinueClicked() {
        Fragment splash = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // commitNow removes the splash at once, before showMainScreen replaces the window content.
        getSupportFragmentManager().beginTransaction().remove(splash).commitNow();
        // Passing null makes showMainScreen select the first entry.
        showMainScreen(null);
    }

    private void showMainScreen(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState makes the drawer indicator match the drawer's current open or closed state.
        drawerToggle.syncState();

        drawerList = (ListView) findViewById(R.id.drawer_list);
        drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1,
                new String[]{getString(R.string.drawer_lines_bus_stop),
                        getString(R.string.drawer_favorite_bus_stop),
                        getString(R.string.drawer_nearby_bus_stop)}));
        drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectEntry(position);
            }
        });
        // After recreation the fragment manager restores the previous content fragment, so
        // selecting an entry here would replace it needlessly.
        if (savedInstanceState == null) {
            selectEntry(0);
        }
    }

    private void selectEntry(int position) {
        Fragment fragment;
        // Positions match the drawer array: 1 is favourites and 2 is nearby, while 0 or any other
        // value falls to the lines list.
        switch (position) {
            case 1:
                fragment = new FavoriteBusStopsFragment();
                break;
            case 2:
                fragment = new NearbyBusStopsFragment();
                break;
            default:
                fragment = new BusLinesFragment();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment).commit();
        // The entry is checked and the drawer closed even when the same entry is chosen again,
        // which still replaces the fragment with a new one.
        drawerList.setItemChecked(position, true);
        drawerLayout.closeDrawer(drawerList);
    }
}
