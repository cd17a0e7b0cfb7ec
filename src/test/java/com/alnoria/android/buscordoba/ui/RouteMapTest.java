package com.alnoria.android.buscordoba.ui;

import static com.alnoria.android.buscordoba.TestSupport.addFavourite;
import static com.alnoria.android.buscordoba.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.alnoria.android.buscordoba.R;
import com.alnoria.android.buscordoba.TestSupport;
import com.alnoria.android.buscordoba.loader.RouteListLoader;
import com.alnoria.android.buscordoba.map.route.BusRoute;
import com.alnoria.android.buscordoba.model.BusStop;
import com.alnoria.android.buscordoba.ui.activities.MapRoutesActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import transit.TransitServer;

@RunWith(RobolectricTestRunner.class)
public class RouteMapTest {

    private Context context;
    private TransitServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A new server runs for each test. JUnit runs tearDown even after a failed test, so no
        // server outlives its test.
        server = TestSupport.startTransitServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopTransitServer(server);
    }

    @Test
    public void aLinesRoutesComeWithTheirStopsInOrderEachInItsColourWithFavouritesFlagged() {
        // Stop 101 is stored as a favourite before the query, so its stop must come back flagged.
        addFavourite(context, 101);
        // queryRoutes is called directly and synchronously, without going through a loader
        // manager.
        List<BusRoute> routes = new RouteListLoader(context, 2).queryRoutes();
        assertEquals(2, routes.size());
        assertEquals("Hacia Campo de la Verdad", routes.get(0).getName());
        List<Integer> stops = routes.get(0).getStops().stream().map(BusStop::getId).collect(Collectors.toList());
        assertEquals(List.of(112, 103, 102, 101, 108, 113), stops);
        // Index 3 of the expected order 112, 103, 102, 101 is stop 101.
        BusStop tendillas = routes.get(0).getStops().get(3);
        assertEquals("Plaza de las Tendillas", tendillas.getName());
        assertEquals(37.88474, tendillas.getLatitude(), 1e-9);
        assertEquals(-4.77918, tendillas.getLongitude(), 1e-9);
        assertTrue(tendillas.isFavorite());
        assertFalse(routes.get(0).getStops().get(0).isFavorite());
        assertEquals("Hacia Brillante", routes.get(1).getName());
        // The two routes must differ in colour, and each colour must be one of the entries of
        // R.array.route_colors.
        assertNotEquals(routes.get(0).getColor(), routes.get(1).getColor());
        int[] palette = context.getResources().getIntArray(R.array.route_colors);
        for (BusRoute route : routes) {
            assertTrue(java.util.Arrays.stream(palette).anyMatch(color -> color == route.getColor()));
        }
    }

    @Test
    public void theMapShowsTheRoutesStopsAndTheLinesVehiclesInTheCity() {
        Intent intent = new Intent(context, MapRoutesActivity.class)
                .putExtra(MapRoutesActivity.EXTRA_LINE_ID, 2)
                .putExtra(MapRoutesActivity.EXTRA_LINE_NUMBER, "2");
        MapRoutesActivity activity = Robolectric.buildActivity(MapRoutesActivity.class, intent).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        // The map is complete at 14 markers: six stops on each of the two routes (12), plus two
        // vehicles. The vehicle markers depend on the server, so the test waits for them.
        idleUntil(() -> map[0].getMarkers().size() == 14);

        List<Marker> markers = new ArrayList<>(map[0].getMarkers());
        // Markers are expected route by route, so index 0 is the first stop of the first route and
        // index 6 the first stop of the second. Their icon hues must differ by more than 0.1.
        assertEquals("112 - Avenida del Brillante", markers.get(0).getTitle());
        assertEquals("113 - Campo de la Verdad", markers.get(6).getTitle());
        assertNotEquals(markers.get(0).getIcon().hue, markers.get(6).getIcon().hue, 0.1);
        // The vehicle markers come after all 12 stop markers.
        List<Marker> vehicles = markers.subList(12, 14);
        for (Marker vehicle : vehicles) {
            assertEquals(activity.getString(R.string.vehicle_marker_title), vehicle.getTitle());
            assertEquals(R.drawable.ic_bus_map, vehicle.getIcon().resourceId);
        }
        // Positions are compared to within 1e-4 degrees.
        assertEquals(37.88757, vehicles.get(0).getPosition().latitude, 1e-4);
        assertEquals(-4.78146, vehicles.get(0).getPosition().longitude, 1e-4);
        assertEquals(37.90312, vehicles.get(1).getPosition().latitude, 1e-4);
        assertEquals(-4.78210, vehicles.get(1).getPosition().longitude, 1e-4);
    }
}
