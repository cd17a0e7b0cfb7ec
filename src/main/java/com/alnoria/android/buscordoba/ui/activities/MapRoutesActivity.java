/*
 * Shows a line on a MapView from three asynchronous inputs: the map from getMapAsync, the routes
 * from loader 0 and the vehicle positions from loader 1. Each input stores itself in a field when
 * it arrives and calls drawMap, which redraws everything present, so the order of arrival does not
 * matter. The activity's lifecycle calls are forwarded to the MapView.
 */
package com.alnoria.android.buscordoba.ui.activities;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.alnoria.android.buscordoba.R;
import com.alnoria.android.buscordoba.loader.RouteListLoader;
import com.alnoria.android.buscordoba.loader.VehicleLoader;
import com.alnoria.android.buscordoba.map.route.BusRoute;
import com.alnoria.android.buscordoba.model.VehiclePosition;
import com.alnoria.android.buscordoba.settings.AppPreferences;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

/**
 * A line's routes, each in its own colour with its stops, and the line's vehicles on a map.
 */
public class MapRoutesActivity extends BaseActivity implements OnMapReadyCallback {

    public static final String EXTRA_LINE_ID = "com.alnoria.tus.MapRoutesActivity.lineId";
    public static final String EXTRA_LINE_NUMBER = "com.alnoria.tus.MapRoutesActivity.lineNumber";

    private MapView mapView;
    private GoogleMap googleMap;
    /**
     * Null until loader 0 delivers and again after a reset; vehicles follows the same rule for
     * loader 1.
     */
    private List<BusRoute> routes;
    private List<VehiclePosition> vehicles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_routes);
        final String lineNumber = getIntent().getStringExtra(EXTRA_LINE_NUMBER);
        // A missing line id gives 0, which RouteListLoader then receives.
        final int lineId = getIntent().getIntExtra(EXTRA_LINE_ID, 0);
        getSupportActionBar().setTitle(getString(R.string.line) + " " + lineNumber);

        MapsInitializer.initialize(this);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView needs its lifecycle forwarded, starting with onCreate and the saved state,
        // before the map is requested.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        // After a configuration change, initLoader reuses the loader with this id and redelivers
        // its last result, so the data is not fetched again.
        getSupportLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<List<BusRoute>>() {
            @Override
            public Loader<List<BusRoute>> onCreateLoader(int id, Bundle args) {
                // The callbacks capture final locals; a reused loader keeps the line values it was
                // first built with.
                return new RouteListLoader(MapRoutesActivity.this, lineId);
            }

            @Override
            public void onLoadFinished(Loader<List<BusRoute>> loader, List<BusRoute> data) {
                routes = data;
                drawMap();
            }

            @Override
            public void onLoaderReset(Loader<List<BusRoute>> loader) {
                // The map is not redrawn here; the old markers stay until the next drawMap.
                routes = null;
            }
        });
        getSupportLoaderManager().initLoader(1, null, new LoaderManager.LoaderCallbacks<List<VehiclePosition>>() {
            @Override
            public Loader<List<VehiclePosition>> onCreateLoader(int id, Bundle args) {
                return new VehicleLoader(MapRoutesActivity.this, lineNumber);
            }

            @Override
            public void onLoadFinished(Loader<List<VehiclePosition>> loader, List<VehiclePosition> data) {
                vehicles = data;
                drawMap();
            }

            @Override
            public void onLoaderReset(Loader<List<VehiclePosition>> loader) {
                vehicles = null;
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setMapType(AppPreferences.getMapType(this));
        // Fixed start camera at zoom 13; it does not follow the loaded routes.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.888114, -4.781218), 13));
        // Draws any data that loaded before the map was ready.
        drawMap();
    }

    /**
     * Draws what has arrived so far: the routes' stops and the vehicles.
     */
    private void drawMap() {
        // Loader results can arrive before onMapReady; they wait in the fields and are drawn once
        // the map arrives.
        if (googleMap == null) {
            return;
        }
        // Every call re-adds all stops and vehicles, so clearing first keeps repeated calls from
        // stacking duplicate markers.
        googleMap.clear();
        if (routes != null) {
            for (BusRoute route : routes) {
                for (MarkerOptions stopMarker : route.getStopMarkers()) {
                    googleMap.addMarker(stopMarker);
                }
            }
        }
        if (vehicles != null) {
            for (VehiclePosition vehicle : vehicles) {
                // Each vehicle gets a new marker with the bus icon and a shared title.
                googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(vehicle.getLatitude(), vehicle.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_map))
                        .title(getString(R.string.vehicle_marker_title)));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Columns of a route's stops, read by index in RouteListLoader: 1 number, 2 name, 3 latitude,
     * 4 longitude.
     */
    public interface RouteStopsQuery {
        /**
         * Loaders read these columns by index, so inserting a column shifts every read.
         */
        String[] PROJECTION = {
                "_id",
                "bus_stop_number",
                "bus_stop_name",
                "bus_stop_latitude",
                "bus_stop_longitude"
        };
    }
}
