/*
 * Queries the app's content provider through the Robolectric application's ContentResolver and
 * compares the chosen columns of each row with the bundled data. The tests cover lines with their
 * type, a route's stops with their lines joined, and the lines at one stop. They also cover routes
 * of a line, types of line read all or by name, and inserting and deleting favourites with the
 * change notifications. The last test checks that a URI the provider does not serve is refused.
 */
package com.alnoria.android.buscordoba.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.alnoria.android.buscordoba.ui.fragments.BusLinesFragment;
import com.alnoria.android.buscordoba.ui.fragments.BusStopsFragment;
import com.alnoria.android.buscordoba.ui.fragments.FavoriteBusStopsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BusCordobaProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Joins the requested column indexes of each row with "/", reading every value as a string,
     * and closes the cursor once it is drained. For example, columns 0 and 1 of a route row become
     * "41/Sentido horario".
     */
    private static List<String> rows(Cursor cursor, int... columns) {
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int column : columns) {
                row.append(row.length() > 0 ? "/" : "").append(cursor.getString(column));
            }
            rows.add(row.toString());
        }
        cursor.close();
        return rows;
    }

    @Test
    public void linesComeWithTheirTypeAndRoutesCount() {
        Cursor lines = resolver.query(BusCordobaContract.BusLines.buildTypeOfLinesWithRoutesUri(),
                BusLinesFragment.BusLinesColumns.PROJECTION, null, null,
                "type_of_lines.type_id ASC, order_number ASC");
        assertEquals(List.of("1/1/Líneas urbanas/2", "2/2/Líneas urbanas/2", "3/3/Líneas urbanas/2",
                "4/C1/Líneas circulares/2", "5/C2/Líneas circulares/2"), rows(lines, 1, 2, 4, 5));
    }

    @Test
    public void aRoutesStopsComeInOrderWithTheLinesJoined() {
        // The expected stops run 112, 103, 102, 101, 108, 113, which is not numeric order, so the
        // order comes from the join table's _id. Each stop's lines appear joined with " | ".
        Cursor stops = resolver.query(BusCordobaContract.RoutesWithBusStops.buildUriForId(21),
                BusStopsFragment.BusStopsProjection.COLUMNS, null, null, "routes_with_bus_stops._id ASC");
        assertEquals(List.of("112/2 | C1", "103/2 | C1", "102/2 | 3", "101/1 | 2 | 3", "108/2 | 3 | C2", "113/2 | C2"),
                rows(stops, 1, 3));
    }

    @Test
    public void theLinesServingAStopAreListedOnceEach() {
        // No sort order is given, so the expected 1, 2, 3 relies on the provider's own order. The
        // expected list has exactly one row per line serving stop 101.
        Cursor lines = resolver.query(BusCordobaContract.BusLines.buildBusStopUri(101),
                BusLinesFragment.BusLinesColumns.PROJECTION, null, null, null);
        assertEquals(List.of("1/Levante - Poniente/2", "2/Brillante - Campo de la Verdad/2",
                "3/Estación - Mezquita/2"), rows(lines, 2, 3, 5));
    }

    @Test
    public void aLinesRoutesAreFoundByLineId() {
        Cursor routes = resolver.query(BusCordobaContract.Routes.buildUriForId(4),
                new String[]{"route_id", "route_name"}, null, null, "_id ASC");
        assertEquals(List.of("41/Sentido horario", "42/Sentido antihorario"), rows(routes, 0, 1));
    }

    @Test
    public void typesOfLinesAreReadAllOrByName() {
        Cursor types = resolver.query(BusCordobaContract.TypeOfLines.contentUri,
                new String[]{"type_id", "type_of_line"}, null, null, "type_id ASC");
        assertEquals(List.of("1/Líneas urbanas", "2/Líneas circulares"), rows(types, 0, 1));
        // Appending the type's name as a path segment selects that one type. Uri.Builder encodes
        // the space and the accented letter, and the provider still matches the name to type id 2.
        Cursor type = resolver.query(BusCordobaContract.TypeOfLines.contentUri.buildUpon()
                .appendPath("Líneas circulares").build(), new String[]{"type_id"}, null, null, null);
        assertEquals(List.of("2"), rows(type, 0));
    }

    @Test
    public void favouritesInsertAndDeleteNotifyTheirObservers() {
        List<Uri> changes = new ArrayList<>();
        // With a null handler, onChange runs as soon as the change is dispatched instead of being
        // posted. That lets the count be checked at the end without idling a looper.
        ContentObserver observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        };
        // Passing true also delivers notifications for item URIs below the favourites URI, such as
        // the one the delete uses.
        resolver.registerContentObserver(BusCordobaContract.FavoriteBusStops.contentUri, true, observer);

        ContentValues values = new ContentValues();
        values.put("favorite_bus_stop", 102);
        Uri uri = resolver.insert(BusCordobaContract.FavoriteBusStops.contentUri, values);
        // The returned URI carries the stop number 102, not a generated row id, so the same URI
        // can later address the favourite for deletion.
        assertEquals(BusCordobaContract.FavoriteBusStops.buildUriForId(102), uri);
        Cursor favourites = resolver.query(BusCordobaContract.FavoriteBusStops.contentUri,
                FavoriteBusStopsFragment.FavoriteStopsColumns.PROJECTION, null, null, null);
        // The favourites projection joins in the stop's name and the lines serving it.
        assertEquals(List.of("102/Ronda de los Tejares/2 | 3"), rows(favourites, 1, 2, 3));

        assertEquals(1, resolver.delete(BusCordobaContract.FavoriteBusStops.buildUriForId(102), null, null));
        assertEquals(0, resolver.query(BusCordobaContract.FavoriteBusStops.contentUri, null, null, null, null)
                .getCount());
        // Two notifications are expected: one from the insert and one from the delete.
        assertEquals(2, changes.size());
    }

    @Test
    public void anUnknownUriIsRefused() {
        // A path the provider does not match must throw on query. Insert on the bus stops URI must
        // throw as well, so stops cannot be added through insert.
        Uri unknown = Uri.parse("content://com.alnoria.android.buscordoba/nothing");
        try {
            resolver.query(unknown, null, null, null, null);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            resolver.insert(BusCordobaContract.BusStops.contentUri, new ContentValues());
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }
}
