/*
 * Reads the line id from the intent and queries the line's routes through the content resolver. It
 * keeps their ids and names in two parallel lists that back a ViewPager adapter, one page per
 * route in _id order. The menu's map action opens MapRoutesActivity with the same line id and with
 * the line number passed on from the incoming intent.
 */
package com.alnoria.android.buscordoba.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.alnoria.android.buscordoba.R;
import com.alnoria.android.buscordoba.database.BusCordobaContract;
import com.alnoria.android.buscordoba.ui.fragments.BusStopsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A line's stops: one BusStopsFragment per route of the line, titled by the route's name.
 */
public class BusStopsActivity extends BaseActivity {

    private int lineId;
    /**
     * Parallel lists: index i of both describes the same route, so they must be filled together.
     */
    private final List<Integer> routeIds = new ArrayList<>();
    private final List<String> routeNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_stops);

        lineId = getIntent().getIntExtra("com.alnoria.tus.fragments.BusStopsFragment.BusLineId", 0);
        Cursor routes = getContentResolver().query(BusCordobaContract.Routes.buildUriForId(lineId),
                new String[]{"route_id", "route_name"}, null, null, "_id ASC");
        // Column indexes follow the projection: 0 is route_id, 1 is route_name.
        while (routes.moveToNext()) {
            routeIds.add(routes.getInt(0));
            routeNames.add(routes.getString(1));
        }
        // Both lists are filled before the adapter is set, so getCount is final when the pager
        // first asks for it.
        routes.close();

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                // Passing the id as an argument lets the fragment be rebuilt with it after
                // recreation.
                args.putInt("com.alnoria.tus.fragments.BusStopsFragment.routeid", routeIds.get(position));
                BusStopsFragment fragment = new BusStopsFragment();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                // With no routes, the pager shows no pages.
                return routeIds.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return routeNames.get(position);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bus_stops, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_map:
                Intent intent = new Intent(this, MapRoutesActivity.class);
                intent.putExtra(MapRoutesActivity.EXTRA_LINE_ID, lineId);
                // A missing line number extra is passed on as null.
                intent.putExtra(MapRoutesActivity.EXTRA_LINE_NUMBER, getIntent()
                        .getStringExtra("com.alnoria.tus.fragments.BusStopsFragment.buslinenumber"));
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
