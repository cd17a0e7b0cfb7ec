/*
 * Finds bus stops near the device's last known location and shows them both as map markers and as
 * a sorted list. onActivityCreated asks for fine-location permission through Dexter, and either
 * answer leads to setupMap, which requests the map asynchronously and connects the Play Services
 * client. When the client connects (or the user swipes to refresh), the last location goes into a
 * Bundle and restarts loader 0. onCreateLoader turns that location into a bounding-box query, and
 * showStops/loadStops turn the rows into distances, markers and adapter rows. Tapping a list row
 * or a marker's info window opens BusLinesEstimatedTimeActivity with the stop number and name.
 * lastLocation, googleMap and stopsByMarker are the state these callbacks share.
 */
package com.alnoria.android.buscordoba.ui.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.alnoria.util.AppLog;
import com.alnoria.android.buscordoba.R;
import com.alnoria.android.buscordoba.model.BusStop3;
import com.alnoria.android.buscordoba.database.BusCordobaContract;
import com.alnoria.android.buscordoba.settings.AppPreferences;
import com.alnoria.android.buscordoba.ui.activities.BusLinesEstimatedTimeActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own callback for the loader, the swipe refresh, the API client, the info
 * window and map readiness, so each registration in this class passes this.
 */
public class NearbyBusStopsFragment
        extends
            Fragment
        implements
            LoaderManager.LoaderCallbacks,
            SwipeRefreshLayout.OnRefreshListener,
            GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener,
            GoogleMap.InfoWindowAdapter,
            OnMapReadyCallback {

    private static final String TAG = NearbyBusStopsFragment.class
            .getSimpleName();

    private MapView mapView;
    /**
     * Stays null until onMapReady assigns it; loadStops clears it and adds markers to it, and
     * showStops moves its camera.
     */
    private GoogleMap googleMap;

    private TextView emptyView;
    private ProgressBar progressBar;
    private ListView listView;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Inflated lazily on the first getInfoContents call and refilled for every marker afterwards,
     * so only one info window view ever exists.
     */
    private View infoWindowView;

    /**
     * Built once in onCreateView while null. setupMap and onStart connect it, and onStop
     * disconnects it.
     */
    GoogleApiClient apiClient;
    /**
     * Written by onConnected and onRefresh and cleared in onPause. showStops reads it again
     * instead of the loader arguments, so a result arriving after onPause shows the
     * location-not-found message.
     */
    private Location lastLocation;

    private NearestStopsAdapter adapter;
    /**
     * Created in onActivityCreated and refilled by loadStops, one entry per marker. The info
     * window adapter and its click listener look up the tapped marker's stop here.
     */
    private Map<Marker, BusStop3> stopsByMarker;

    // Approximate number of meters per degree of latitude
    public static double metersToLatitudeDegrees(double meters) {
        // Example: a 500 m radius gives 500 / 110540 ≈ 0.004523 degrees of latitude on each side.
        return meters / 110540;
    }

    // Degrees of longitude spanned by the given meters at the given latitude
    public static double metersToLongitudeDegrees(double meters,
            double latitude) {
        // Computes meters × 180 / (π × 6378137 × cos(latitude in radians)), so the span grows as
        // latitude moves away from zero. Example: 500 m at latitude 0 gives 90000 / 20037508 ≈
        // 0.00449 degrees. At latitude 60 the cosine is 0.5, so the span doubles to ≈ 0.00898.
        // Near ±90 the cosine approaches zero and the result grows without bound.
        return meters * 180
                / (Math.PI
                        * 6378137
                        * Math.cos((Math.PI * latitude) / 180));
    }

    /**
     * Walks every cursor row, measures its straight-line distance from the given point and returns
     * the stops in cursor order; sorting happens later in the adapter. Columns are read by the
     * BusStopQuery indices, so the cursor must use that projection. When the cursor is empty it
     * returns an empty list and leaves the existing markers and stopsByMarker as they were.
     */
    private List<BusStop3> loadStops(Cursor cursor, double latitude,
            double longitude) {

        List<BusStop3> stops = new ArrayList<BusStop3>();

        if (cursor.moveToFirst()) {

            // Location.distanceBetween writes the distance in meters into element 0, so a
            // one-element array is enough.
            float results[] = new float[1];

            LatLng location;
            double busStopLatitude;
            double busStopLongitude;
            String busStopName;
            int busStopNumber;

            // One descriptor is created per load and shared by every marker added in the loop.
            BitmapDescriptor markerIcon = BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_marker_map);

            MarkerOptions options;
            Marker marker;
            BusStop3 parada;

            // Removes all markers and the map entries together before adding new ones, so
            // stopsByMarker only holds markers that are still on the map.
            googleMap.clear();
            stopsByMarker.clear();
            do {

                busStopLatitude = cursor.getDouble(BusStopQuery.LATITUDE);
                busStopLongitude = cursor.getDouble(BusStopQuery.LONGITUDE);
                busStopName = cursor.getString(BusStopQuery.NAME);
                busStopNumber = cursor.getInt(BusStopQuery.NUMBER);

                location = new LatLng(busStopLatitude, busStopLongitude);

                Location.distanceBetween(latitude, longitude, busStopLatitude,
                        busStopLongitude, results);
                // The cast truncates toward zero, for example 123.9 m becomes 123.
                int meters = (int) results[0];

                parada = new BusStop3(busStopName, busStopNumber, meters);

                stops.add(parada);

                options = new MarkerOptions()
                        .position(location).icon(markerIcon);
                marker = googleMap.addMarker(options);
                googleMap.setOnInfoWindowClickListener(infoWindowClickListener);
                stopsByMarker.put(marker, parada);
            } while (cursor.moveToNext());
        }

        return stops;
    }

    /**
     * Opens the arrival-times screen for the stop behind a tapped info window. A marker with no
     * entry in stopsByMarker does nothing. The extra keys match the ones the list row click sends.
     */
    private GoogleMap.OnInfoWindowClickListener infoWindowClickListener =
            new GoogleMap.OnInfoWindowClickListener() {

                @Override
                public void onInfoWindowClick(Marker marker) {

                    BusStop3 parada =
                            stopsByMarker.get(marker);

                    if (parada != null) {

                        Intent intent =
                                new Intent(getActivity(),
                                        BusLinesEstimatedTimeActivity.class);
                        intent.putExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop",
                                parada.getNumber());
                        intent.putExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStopName",
                                parada.getName());
                        startActivity(intent);
                    }

                }
            };

    /**
     * getMapAsync returns right away and onMapReady runs later. From here, the client connects
     * only when Play Services reports success; otherwise no location is read unless onStart
     * connects the client later.
     */
    private void setupMap() {

        mapView.getMapAsync(this);

        if (isPlayServicesAvailable()) {
            apiClient.connect();
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. For any other code, Play Services' own dialog
     * is shown if it offers one.
     */
    private boolean isPlayServicesAvailable() {
        // Checking status of Play Services on device
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getActivity());

        if (resultCode == ConnectionResult.SUCCESS) {
            // if Google Play Service is Available, return true
            AppLog.log("Location Updates",
                    "Google Play services is available.");
            return true;
        } else {
            // Otherwise show the error dialog Play Services offers, if any
            Dialog errorDialog =
                    GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
                            9000);
            // getErrorDialog returns null for codes it has no dialog for, and then nothing is
            // shown. Otherwise the dialog is shown through the fragment manager.
            if (errorDialog != null) {
                ErrorDialogFragment errorFragment =
                        new ErrorDialogFragment();
                errorFragment.setDialog(errorDialog);
                errorFragment.show(getFragmentManager(),
                        "Location Updates");
            }
            return false;
        }
    }

    /**
     * Returns null without fine-location permission, or when the fused provider has no cached fix.
     */
    private Location getLastLocation() {

        Location location = null;

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        }

        return location;
    }

    /**
     * Returning null keeps the map's default window frame, and the map then asks getInfoContents
     * for the inner view.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Runs once the client connects. restartLoader (not initLoader) discards any earlier loader 0,
     * so onCreateLoader always builds its box from this new fix. With no fix or no permission, it
     * hides the progress bar and explains why in the empty view.
     */
    @Override
    public void onConnected(Bundle connectionHint) {

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            lastLocation = getLastLocation();

            if (lastLocation != null) {

                Bundle bundle = new Bundle();

                bundle.putDouble("latitude", lastLocation.getLatitude());
                bundle.putDouble("longitude", lastLocation.getLongitude());

                getLoaderManager().restartLoader(0,
                        bundle, this);

            } else {
                AppLog.log(TAG, "No se encontro localizacion");
                progressBar.setVisibility(View.GONE);
                emptyView.setText(R.string.location_not_found);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {

            progressBar.setVisibility(View.GONE);
            emptyView.setText(R.string.no_location_permission);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the markers and the list from the loader's cursor, measuring distances from
     * lastLocation. It ends by switching off the swipe indicator on every path. The camera moves
     * only when at least one stop was found.
     */
    public void showStops(Loader<Cursor> loader,
            Cursor cursor) {

        if (lastLocation != null) {

            List<BusStop3> paradas = loadStops(cursor,
                    lastLocation.getLatitude(),
                    lastLocation.getLongitude());

            adapter.setStops(paradas);

            progressBar.setVisibility(View.GONE);

            // The count is zero when no row fell inside the bounding box. In that case the camera
            // stays where it was.
            if (adapter.getCount() == 0) {

                emptyView.setText(R.string.no_nearest_bus_stops);
                emptyView.setVisibility(View.VISIBLE);

            } else {

                emptyView.setVisibility(View.GONE);

                LatLng location =
                        new LatLng(lastLocation.getLatitude(),
                                lastLocation.getLongitude());

                // Centers on the device rather than on the stops, at zoom 17.
                CameraUpdate camara = CameraUpdateFactory.newLatLngZoom(location,
                        17);

                googleMap.moveCamera(camara);
            }
        } else {

            progressBar.setVisibility(View.GONE);
            emptyView.setText(R.string.location_not_found);
            emptyView.setVisibility(View.VISIBLE);
        }

        swipeRefresh.setRefreshing(false);
    }

    /**
     * If Play Services offers a resolution, it is started from the host activity; a failure to
     * send its intent is only printed. Otherwise a toast reports the error code.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (result.hasResolution()) {
            try {

                result.startResolutionForResult(getActivity(), 9000);

            } catch (IntentSender.SendIntentException e1) {
                e1.printStackTrace();
            }

        } else {

            Toast.makeText(
                    getActivity(),
                    "Disculpe. El sistema de localizacion fallo. Codigo: "
                            + result.getErrorCode(), Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Keeps the map reference and configures it. The my-location layer is enabled only when the
     * permission is already granted. The camera starts at a fixed position at zoom 14 before any
     * stops load, and the map type comes from the user's preferences.
     */
    @Override
    public void onMapReady(GoogleMap gMap) {

        googleMap = gMap;

        if (googleMap == null) {

            Toast.makeText(getActivity(),
                    "Hay problemas para crear el mapa",
                    Toast.LENGTH_SHORT)
                    .show();

        } else {

            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                gMap.setMyLocationEnabled(true);

            }

            gMap.setInfoWindowAdapter(this);

            gMap.getUiSettings().setCompassEnabled(true);
            gMap.getUiSettings().setZoomControlsEnabled(false);
            gMap.getUiSettings().setMyLocationButtonEnabled(false);

            CameraPosition cameraPosition =
                    new CameraPosition(
                            new LatLng(37.888114, -4.781218),
                            14, 0, 0);

            CameraUpdate cameraUpdate =
                    CameraUpdateFactory
                            .newCameraPosition(cameraPosition);

            gMap.moveCamera(cameraUpdate);

            gMap.setMapType(AppPreferences.getMapType(getActivity()));

        }

    }

    /**
     * Fills the shared info window view with the stop's number and name and the lines that serve
     * it. The lines are queried through the content resolver each time a window opens. Each line
     * name is followed by two spaces and the final pair is then cut, so names "1", "3", "5" become
     * "1  3  5". A stop with no lines leaves the text empty.
     */
    @Override
    public View getInfoContents(Marker marker) {
        if (infoWindowView == null) {
            infoWindowView =
                    LayoutInflater.from(getActivity())
                            .inflate(
                                    R.layout.info_window_bus_stop,
                                    null);
        }
        TextView txtStopNumber =
                (TextView) infoWindowView
                        .findViewById(R.id.infoWindowStopNumber);
        TextView txtStopName =
                (TextView) infoWindowView
                        .findViewById(R.id.infoWindowStopName);
        TextView txtLines =
                (TextView) infoWindowView
                        .findViewById(R.id.infoWindowLines);

        BusStop3 parada = stopsByMarker.get(marker);

        txtStopNumber.setText("" + parada.getNumber());
        txtStopName.setText(parada.getName());

        Cursor cursor = getActivity().getContentResolver().query(
                BusCordobaContract.BusLines.buildBusStopUri(parada.getNumber()),
                BusLinesFragment.BusLinesColumns.PROJECTION,
                null,
                null,
                null);

        StringBuilder builder = new StringBuilder();

        if (cursor.moveToFirst()) {

            do {

                // Column 2 holds the line name
                builder.append(cursor.getString(2));

                builder.append("  ");

            } while (cursor.moveToNext());

            // Any row adds at least two characters. Trimming only past two keeps the separators
            // from being left at the end.
            if (builder.length() > 2) {

                builder.setLength(builder.length() - 2);

            }

        }

        // Closed here because the cursor comes from a direct query, not from a loader that would
        // manage it.
        cursor.close();

        txtLines.setText(builder.toString());

        return infoWindowView;
    }

    /**
     * Creates the adapter with no list, so it reports zero rows until the first load. The progress
     * bar then stays visible until showStops or a message hides it. stopsByMarker is created
     * before the permission check because the setupMap path can lead to loadStops.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        adapter = new NearestStopsAdapter(
                getActivity(), R.layout.item_list_bus_stop_nearest, null);

        listView.setAdapter(adapter);

        progressBar.setVisibility(View.VISIBLE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                    View view, int position, long id) {
                Intent intent =
                        new Intent(getActivity(),
                                BusLinesEstimatedTimeActivity.class);
                BusStop3 parada =
                        (BusStop3) parent
                                .getItemAtPosition(position);
                intent.putExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop",
                        parada.getNumber());
                intent.putExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStopName",
                        parada.getName());
                startActivity(intent);

            }

        });

        stopsByMarker = new HashMap<Marker, BusStop3>();

        // Both granting and denying lead to setupMap, so the map appears either way. Without
        // permission, onConnected later shows the no-permission message instead of loading stops.
        // The rationale callback continues the request without showing an explanation first.
        Dexter
                .withActivity(getActivity())
                .withPermission(
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(
                        new CompositePermissionListener(
                                new PermissionListener() {

                                    @Override
                                    public void onPermissionDenied(
                                            PermissionDeniedResponse response) {

                                        setupMap();
                                    }

                                    @Override
                                    public void onPermissionGranted(
                                            PermissionGrantedResponse response) {
                                        setupMap();
                                    }

                                    @Override
                                    public void onPermissionRationaleShouldBeShown(
                                            PermissionRequest permission,
                                            PermissionToken token) {

                                        token.continuePermissionRequest();

                                    }
                                })).check();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Expects the latitude and longitude that onConnected and onRefresh put into the Bundle. It
     * builds a box of ± the search radius around them. Example: a 500 m radius at latitude 40
     * gives ±0.004523 degrees of latitude and ±0.00449 / cos 40° ≈ ±0.00586 degrees of longitude.
     * Because it is a box, corner stops can be up to √2 times the radius away, and their shown
     * distance is the true one.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id,
            Bundle args) {

        double latitude = args.getDouble("latitude");
        double longitude = args.getDouble("longitude");

        int searchRadius =
                AppPreferences
                        .getSearchRadius(getActivity());

        // Bounding box around the current location
        String[] selectionArgs =
                new String[] {
                        "" + (latitude - metersToLatitudeDegrees(searchRadius)),
                        ""
                                + (latitude + metersToLatitudeDegrees(searchRadius)),
                        ""
                                + (longitude - metersToLongitudeDegrees(searchRadius,
                                        latitude)),
                        ""
                                + (longitude + metersToLongitudeDegrees(searchRadius,
                                        latitude))
                };

        // A null sort order leaves row order to the provider; the adapter sorts the stops
        // afterwards.
        return new CursorLoader(
                getActivity(),
                BusCordobaContract.BusStops.contentUri,
                BusStopQuery.COLUMNS,
                BusStopQuery.SELECTION,
                selectionArgs,
                null);

    }

    /**
     * Inflates the layout, keeps its child views and sets the header font and the action bar
     * title. It forwards onCreate to the MapView, which needs every lifecycle call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.map_fragment, container,
                false);

        emptyView = (TextView) rootView
                .findViewById(R.id.empty_view);
        progressBar = (ProgressBar) rootView
                .findViewById(R.id.loadingList);
        listView = (ListView) rootView
                .findViewById(R.id.list);

        mapView =
                (MapView) rootView.findViewById(R.id.map);

        swipeRefresh =
                (SwipeRefreshLayout) rootView
                        .findViewById(R.id.swipe_container);

        TextView header =
                (TextView) rootView
                        .findViewById(R.id.header_list_view);

        header.setTypeface(Typeface.createFromAsset(
                getActivity().getAssets(),
                "fonts/Roboto-Medium.ttf"));

        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh
                .setColorSchemeResources(R.color.color_primary);

        // The cast requires the host activity to be an ActionBarActivity.
        ActionBar actionBar =
                ((ActionBarActivity) getActivity())
                        .getSupportActionBar();
        actionBar.setTitle("Paradas cercanas");

        // Needs to call MapsInitializer before doing any CameraUpdateFactory
        // calls
        MapsInitializer
                .initialize(getActivity());

        mapView.onCreate(savedInstanceState);

        // Built only while null, so recreating the view reuses the existing client and its
        // registered callbacks.
        if (apiClient == null) {
            apiClient =
                    new GoogleApiClient.Builder(
                            getActivity())
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this)
                            .addApi(
                                    LocationServices.API)
                            .build();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwarded so the MapView releases its resources along with the fragment.
        mapView.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader,
            Object data) {

        // The raw LoaderCallbacks signature delivers an Object, which is the CursorLoader's
        // Cursor.
        showStops(loader, (Cursor) data);

    }

    @Override
    public void onLoaderReset(Loader loader) {

        // Empties the adapter's list and drops it, so the list shows no rows until the next load.
        adapter.clear();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Clearing the fix means a load result delivered while paused shows location-not-found.
        // The next onConnected or onRefresh must read a fresh fix.
        lastLocation = null;
    }

    /**
     * With permission it repeats the onConnected load; when there is no fix, nothing restarts and
     * the indicator stays on. Without permission it asks through Dexter: granting repeats the
     * load, and denying shows the no-permission message and stops the indicator.
     */
    @Override
    public void onRefresh() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            lastLocation = getLastLocation();

            if (lastLocation != null) {

                Bundle bundle = new Bundle();

                bundle.putDouble("latitude", lastLocation.getLatitude());
                bundle.putDouble("longitude", lastLocation.getLongitude());

                getLoaderManager().restartLoader(
                        0,
                        bundle, this);

            }
        } else {
            Dexter
                    .withActivity(getActivity())
                    .withPermission(
                            Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(
                            new CompositePermissionListener(
                                    new PermissionListener() {

                                        @Override
                                        public void onPermissionDenied(
                                                PermissionDeniedResponse response) {

                                            progressBar.setVisibility(View.GONE);
                                            emptyView.setText(R.string.no_location_permission);
                                            emptyView
                                                    .setVisibility(View.VISIBLE);
                                            swipeRefresh.setRefreshing(false);
                                        }

                                        @Override
                                        public void onPermissionGranted(
                                                PermissionGrantedResponse response) {
                                            lastLocation =
                                                    getLastLocation();

                                            if (lastLocation != null) {

                                                Bundle bundle =
                                                        new Bundle();

                                                bundle.putDouble(
                                                        "latitude",
                                                        lastLocation.getLatitude());
                                                bundle.putDouble(
                                                        "longitude",
                                                        lastLocation
                                                                .getLongitude());

                                                // Inside the anonymous listener, this would be the
                                                // listener, so the fragment is named explicitly as
                                                // the callback.
                                                getLoaderManager().restartLoader(
                                                        0,
                                                        bundle,
                                                        NearbyBusStopsFragment.this);

                                            }

                                        }

                                        @Override
                                        public void onPermissionRationaleShouldBeShown(
                                                PermissionRequest permission,
                                                PermissionToken token) {

                                            token.continuePermissionRequest();

                                        }
                                    })).check();

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    // This is required for the MapView
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Connects again the client that onStop disconnected. The first connection is made by setupMap
     * once the map is ready.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Also requires googleMap, so the client is not reconnected before the map is ready.
        if (apiClient != null && googleMap != null && !apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    @Override
    public void onStop() {

        // Disconnects only a connected client; onStart reconnects it when the fragment becomes
        // visible again.
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }

        super.onStop();
    }

    /**
     * Hands an already-built Play Services error dialog to the fragment manager. setDialog must be
     * called before show, because onCreateDialog returns the stored dialog as it is.
     */
    public static class ErrorDialogFragment
            extends
                DialogFragment {

        /**
         * Dialogo que se devuelve al activity
         */
        private Dialog dialog = null;

        /**
         * The fragment framework needs a public no-argument constructor to create the fragment.
         */
        public ErrorDialogFragment() {
            super();
        }

        public void setDialog(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return dialog;
        }

    }

    /**
     * Backs the list with the stops from the last load, kept sorted with Collections.sort. A null
     * list counts as zero rows.
     */
    private class NearestStopsAdapter
            extends
                BaseAdapter {

        private Context context;
        private List<BusStop3> stops;

        public NearestStopsAdapter(Context context,
                int layoutResourceId,
                List<BusStop3> stops) {
            super();
            this.context = context;
            this.stops = stops;

            if (this.stops != null) {
                Collections.sort(stops);
            }
        }

        /**
         * Empties the current list before dropping the reference. This also empties the list
         * loadStops returned, because the adapter holds that same object.
         */
        public void clear() {
            if (stops != null) {
                stops.clear();
            }
            stops = null;
            notifyDataSetChanged();
        }

        /**
         * Sorts the given list in place and keeps it. A null argument is ignored and the previous
         * rows stay.
         */
        public void setStops(List<BusStop3> stops) {

            if (stops != null) {
                Collections.sort(stops);

                this.stops = stops;

                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return (stops != null) ? stops.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (stops != null) ? stops
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Uses the stop number as the row id, or -1 when there is no list.
            return (stops != null) ? stops
                    .get(position).getNumber() : -1;
        }

        @Override
        public View getView(int position,
                View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView offers one and inflates a new row only when
            // convertView is null.
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater =
                        (LayoutInflater) context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView =
                        inflater.inflate(
                                R.layout.item_list_bus_stop_nearest,
                                parent, false);
            }

            TextView txtStopNumber =
                    (TextView) rowView
                            .findViewById(R.id.bus_stop_nearest_number);
            TextView txtStopName =
                    (TextView) rowView
                            .findViewById(R.id.bus_stop_nearest_name);
            TextView txtMeters =
                    (TextView) rowView
                            .findViewById(R.id.bus_stop_nearest_meters);

            // getView is only called for positions below getCount, so stops is non-null here.
            BusStop3 parada = stops.get(position);

            txtStopNumber.setText(String.valueOf(parada
                    .getNumber()));

            txtStopName.setText(parada.getName());

            // Example: 245 meters is shown as "245m".
            txtMeters.setText(String.valueOf(parada
                    .getMeters())
                    + "m");

            return rowView;
        }

    }

    /**
     * Holds the query for stops inside the bounding box.
     */
    private interface BusStopQuery {

        /**
         * The four placeholders are filled in the order onCreateLoader lists its arguments. The
         * strict comparisons leave out stops exactly on the box edge.
         */
        String SELECTION =
                "bus_stop_latitude > ? AND "
                        + "bus_stop_latitude < ?"
                        + " AND "
                        + "bus_stop_longitude > ? AND "
                        + "bus_stop_longitude < ?";

        String[] COLUMNS = {
                "_id",
                "bus_stop_number",
                "bus_stop_name",
                "bus_stop_latitude",
                "bus_stop_longitude"
        };

        /**
         * These indices must match the positions in COLUMNS; index 0 (_id) is not read.
         */
        int NUMBER = 1;
        int NAME = 2;
        int LATITUDE = 3;
        int LONGITUDE = 4;

    }

}
