/*
 * Drives the bus line screens under Robolectric: the line list of MainActivity, the stop pages of
 * BusStopsActivity and the favourite star on each stop row. Each test builds an activity and uses
 * idleUntil to wait until its adapters hold the expected row count. It then checks the visible
 * texts and the intent the activity starts on a click. openLine and stopsOfPage are the shared
 * helpers: the first opens a line without going through the list, and the second selects a pager
 * page and returns that page's stop list. Favourites written and read through TestSupport let the
 * star and its undo be checked against stored state.
 */
package com.alnoria.android.buscordoba.ui;

import static com.alnoria.android.buscordoba.TestSupport.addFavourite;
import static com.alnoria.android.buscordoba.TestSupport.clickSnackbarAction;
import static com.alnoria.android.buscordoba.TestSupport.favourites;
import static com.alnoria.android.buscordoba.TestSupport.idleUntil;
import static com.alnoria.android.buscordoba.TestSupport.rowTexts;
import static com.alnoria.android.buscordoba.TestSupport.skipSplash;
import static com.alnoria.android.buscordoba.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alnoria.android.buscordoba.R;
import com.alnoria.android.buscordoba.ui.activities.BusLinesEstimatedTimeActivity;
import com.alnoria.android.buscordoba.ui.activities.BusStopsActivity;
import com.alnoria.android.buscordoba.ui.activities.MainActivity;
import com.alnoria.android.buscordoba.ui.activities.MapRoutesActivity;
import com.alnoria.android.buscordoba.ui.fragments.BusStopsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class LinesAndStopsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // skipSplash is called before any activity is built, so whatever it arranges is already in
        // place when setup() runs in each test.
        skipSplash(context);
    }

    @Test
    public void linesAreListedUnderTheirTypeAndAClickOpensTheLinesStops() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.list);
        // The adapter is filled asynchronously, so a plain assertion right after setup() could see
        // an empty list. Its count is of lines, 5, while texts returns 12 strings: the number and
        // name of each line plus the two header titles.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertEquals(List.of("1", "Levante - Poniente", "Líneas urbanas", "2", "Brillante - Campo de la Verdad",
                "3", "Estación - Mezquita", "C1", "Circular Norte", "Líneas circulares", "C2", "Circular Sur"),
                texts(list));
        assertEquals(activity.getString(R.string.drawer_lines_bus_stop), activity.getSupportActionBar().getTitle());

        ListView rows = list.getWrappedList();
        // Position 3 is the fourth line, C1. The started intent must carry its id, 4, and its
        // number and name under the same three keys openLine puts by hand.
        rows.performItemClick(rows.getChildAt(3), 3, list.getAdapter().getItemId(3));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusStopsActivity.class.getName(), intent.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the assertion instead of passing by chance.
        assertEquals(4, intent.getIntExtra("com.alnoria.tus.fragments.BusStopsFragment.BusLineId", 0));
        assertEquals("C1", intent.getStringExtra("com.alnoria.tus.fragments.BusStopsFragment.buslinenumber"));
        assertEquals("Circular Norte", intent.getStringExtra("com.alnoria.tus.fragments.BusStopsFragment.buslinename"));
    }

    /**
     * Builds BusStopsActivity straight from the three extras the line list sends, so a test can
     * start from a known line; setup() takes it through create, start and resume.
     */
    private BusStopsActivity openLine(int lineId, String number, String name) {
        Intent intent = new Intent(context, BusStopsActivity.class)
                .putExtra("com.alnoria.tus.fragments.BusStopsFragment.BusLineId", lineId)
                .putExtra("com.alnoria.tus.fragments.BusStopsFragment.buslinenumber", number)
                .putExtra("com.alnoria.tus.fragments.BusStopsFragment.buslinename", name);
        return Robolectric.buildActivity(BusStopsActivity.class, intent).setup().get();
    }

    /**
     * Selects a page and waits until its fragment lists count stops, then returns that fragment's
     * ListView. The fragment is looked up by the tag form a FragmentPagerAdapter gives its pages,
     * android:switcher:<pager id>:<position>. If the fragment sits under any other tag, fragment
     * is null and the wait fails.
     */
    private static ListView stopsOfPage(BusStopsActivity activity, int page, int count) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        pager.setCurrentItem(page);
        BusStopsFragment fragment = (BusStopsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
        idleUntil(() -> fragment.getListAdapter() != null && fragment.getListAdapter().getCount() == count);
        return fragment.getListView();
    }

    @Test
    public void aLinesRoutesArePagesOfStopsInOrderAndAStopOpensItsEstimates() {
        BusStopsActivity activity = openLine(2, "2", "Brillante - Campo de la Verdad");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Hacia Campo de la Verdad", pager.getAdapter().getPageTitle(0));
        assertEquals("Hacia Brillante", pager.getAdapter().getPageTitle(1));
        assertEquals("Línea 2", activity.getSupportActionBar().getTitle());

        ListView stops = stopsOfPage(activity, 0, 6);
        assertEquals(List.of("112", "Avenida del Brillante", "2 | C1"), rowTexts(stops, 0).subList(0, 3));
        assertEquals(List.of("101", "Plaza de las Tendillas", "1 | 2 | 3"), rowTexts(stops, 3).subList(0, 3));
        assertEquals("113", rowTexts(stopsOfPage(activity, 1, 6), 0).get(0));

        // stops still refers to page 0's list although the pager now shows page 1, so row 2 is
        // stop 102 of the first direction. The click must open the estimates screen with that
        // stop's id and name.
        stops.performItemClick(stops.getChildAt(2), 2, stops.getAdapter().getItemId(2));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusLinesEstimatedTimeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(102, intent.getIntExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop", 0));
        assertEquals("Ronda de los Tejares",
                intent.getStringExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStopName"));

        // The map action passes the line id and number under MapRoutesActivity's own extra keys.
        shadowOf(activity).clickMenuItem(R.id.action_map);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapRoutesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra(MapRoutesActivity.EXTRA_LINE_ID, 0));
        assertEquals("2", intent.getStringExtra(MapRoutesActivity.EXTRA_LINE_NUMBER));
    }

    @Test
    public void theStarAddsOrRemovesAFavouriteAndUndoRevertsIt() {
        // Stop 103 is stored before the activity is built, so the second row starts checked and
        // the first (112) does not.
        addFavourite(context, 103);
        BusStopsActivity activity = openLine(2, "2", "Brillante - Campo de la Verdad");
        ListView stops = stopsOfPage(activity, 0, 6);
        CheckBox first = (CheckBox) stops.getChildAt(0).findViewById(R.id.btn_favorite_bus_stop);
        CheckBox second = (CheckBox) stops.getChildAt(1).findViewById(R.id.btn_favorite_bus_stop);
        assertFalse(first.isChecked());
        assertTrue(second.isChecked());

        first.performClick();
        // Checking 112 adds it next to the existing 103. The undo on the snackbar then removes
        // exactly that addition.
        assertEquals(List.of(103, 112), favourites(context));
        clickSnackbarAction();
        assertEquals(List.of(103), favourites(context));

        // Unchecking 103 empties the favourites, and undo restores it.
        second.performClick();
        assertEquals(List.of(), favourites(context));
        clickSnackbarAction();
        assertEquals(List.of(103), favourites(context));
        // The checkbox is fetched again from the list, because the row can be rebound after the
        // undo; the star must show the restored state.
        assertTrue(((CheckBox) stops.getChildAt(1).findViewById(R.id.btn_favorite_bus_stop)).isChecked());
    }
}
