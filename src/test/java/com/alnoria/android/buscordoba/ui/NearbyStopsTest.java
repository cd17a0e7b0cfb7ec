/*
 * Tests the nearby stops screen of MainActivity under Robolectric, with the device position set as
 * the last known GPS fix of the shadow LocationManager, which the fused location stub reads.
 * openNearby is the path every test shares: it grants or withholds fine location permission, opens
 * the third drawer entry, answers Dexter's permission activity and waits for the loading view to
 * disappear. Each test then checks the list, the map markers or the message in the empty view. The
 * controller field keeps the activity's lifecycle in the test's hands, so a test can leave the
 * screen and come back before refreshing.
 */
package com.alnoria.android.buscordoba.ui;

import static com.alnoria.android.buscordoba.TestSupport.idleUntil;
import static com.alnoria.android.buscordoba.TestSupport.rowTexts;
import static com.alnoria.android.buscordoba.TestSupport.skipSplash;
import static com.alnoria.android.buscordoba.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnoria.android.buscordoba.R;
import com.alnoria.android.buscordoba.ui.activities.BusLinesEstimatedTimeActivity;
import com.alnoria.android.buscordoba.ui.activities.MainActivity;
import com.alnoria.android.buscordoba.ui.fragments.NearbyBusStopsFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NearbyStopsTest {

    private Application application;
    /**
     * Set by openNearby and used afterwards to pause, stop, restart and resume the same activity.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        skipSplash(application);
    }

    /**
     * Sets the GPS fix the app will see; the FusedLocationProviderApi stub asks for GPS first and
     * falls back to network. When a test does not call this, neither provider has a fix and the
     * app gets null.
     */
    private void setLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Opens the nearby entry of the drawer and answers Dexter's permission request as given. */
    private MainActivity openNearby(boolean grant) {
        if (grant) {
            // Granted before the activity is built, so the permission check made during setup
            // already sees it held.
            shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        // The third drawer entry, at position 2 with id 2, is the nearby stops screen.
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        // The map view appears once the nearby fragment's layout is in place, which happens after
        // the drawer click.
        idleUntil(() -> activity.findViewById(R.id.map) != null);
        Intent dexter = shadowOf(application).getNextStartedActivity();
        // Dexter may start its own activity to ask for the permission; the request only goes on
        // once that activity is built. When permission was granted, building it is enough.
        // Otherwise the denial is delivered by hand, because Robolectric shows no dialog to
        // answer. When no Dexter intent was started, there is nothing to answer.
        if (dexter != null && dexter.getComponent().getClassName().equals(DexterActivity.class.getName())) {
            DexterActivity permissionActivity = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
            if (!grant) {
                permissionActivity.onRequestPermissionsResult(42,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        new int[]{PackageManager.PERMISSION_DENIED});
            }
        }
        // The loading view goes away once loading ends, whatever the outcome: a list, or a message
        // in the empty view.
        idleUntil(() -> activity.findViewById(R.id.loadingList).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Returns what the callback stored before getMapAsync returned. If the map is handed over
     * later, this returns null.
     */
    private static GoogleMap map(MainActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        return map[0];
    }

    /**
     * Returns null when the empty view is hidden, so a test can assert that no message is shown.
     */
    private static String message(MainActivity activity) {
        TextView empty = (TextView) activity.findViewById(R.id.empty_view);
        return empty.getVisibility() == View.VISIBLE ? empty.getText().toString() : null;
    }

    @Test
    public void theStopsAroundAreListedNearestFirstWithMarkersWhoseWindowsListTheirLines() {
        // The position equals the stored coordinates of Plaza de las Tendillas (stop 101), so that
        // stop comes first with a distance of 0m.
        setLocation(37.88474, -4.77918);
        MainActivity activity = openNearby(true);
        assertEquals("Paradas cercanas", activity.getSupportActionBar().getTitle());
        ListView list = (ListView) activity.findViewById(R.id.list);
        assertEquals(3, list.getCount());
        assertEquals(List.of("101", "Plaza de las Tendillas", "0m"), rowTexts(list, 0));
        assertEquals(List.of("102", "Ronda de los Tejares"), rowTexts(list, 1).subList(0, 2));
        assertEquals(List.of("107", "Puerta de Almodóvar"), rowTexts(list, 2).subList(0, 2));
        // Distances are read by stripping the trailing "m", so "350m" gives 350. The second and
        // third stops must be in increasing order and both between 300 and 600 metres.
        int second = Integer.parseInt(rowTexts(list, 1).get(2).replace("m", ""));
        int third = Integer.parseInt(rowTexts(list, 2).get(2).replace("m", ""));
        assertEquals(true, 300 < second && second < third && third < 600);

        GoogleMap map = map(activity);
        List<Marker> markers = map.getMarkers();
        assertEquals(3, markers.size());
        // Picks the marker whose latitude equals stop 101's exactly, since the markers' order is
        // not relied on here.
        Marker tendillas = markers.stream().filter(marker -> marker.getPosition().latitude == 37.88474)
                .findFirst().get();
        // The info window lists the stop's lines separated by two spaces, unlike the " | " used in
        // list rows.
        assertEquals(List.of("101", "Plaza de las Tendillas", "1  2  3"),
                texts(map.getInfoWindowAdapter().getInfoContents(tendillas)));

        // Clicking the info window must open the estimates of the stop behind that marker, 101.
        map.getInfoWindowClickListener().onInfoWindowClick(tendillas);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusLinesEstimatedTimeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(101, intent.getIntExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop", 0));

        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(102, intent.getIntExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop", 0));
        assertEquals("Ronda de los Tejares",
                intent.getStringExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStopName"));
    }

    @Test
    public void withoutPermissionItSaysSo() {
        // A fix is set, so the message is caused by the refused permission and not by a missing
        // location.
        setLocation(37.88474, -4.77918);
        MainActivity activity = openNearby(false);
        assertEquals(activity.getString(R.string.no_location_permission), message(activity));
    }

    @Test
    public void withoutLocationItSaysSo() {
        // No location is set, so no provider has a fix.
        MainActivity activity = openNearby(true);
        assertEquals(activity.getString(R.string.location_not_found), message(activity));
    }

    @Test
    public void farFromAnyStopItSaysSoAndPullToRefreshAfterAnotherScreenReloadsFromTheNewLocation() {
        // A position away from every stop leaves the list empty, and the empty view shows the no
        // nearby stops message.
        setLocation(37.95, -4.70);
        MainActivity activity = openNearby(true);
        assertEquals(activity.getString(R.string.no_nearest_bus_stops), message(activity));
        // Leaves the screen and returns to it, so the refresh below runs after the activity has
        // been stopped and restarted.
        controller.pause().stop().restart().resume();

        setLocation(37.90312, -4.78210);
        ((NearbyBusStopsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame))
                .onRefresh();
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The reload is asynchronous, so the test waits for the single stop near the new position.
        // The empty view must then be hidden.
        idleUntil(() -> list.getCount() == 1);
        assertEquals("112", rowTexts(list, 0).get(0));
        assertEquals(null, message(activity));
    }
}
