/*
 * Works the favourites screen reached from the main activity's drawer and the stop search. The
 * splash is skipped before each test, so the main activity opens straight to its content.
 * Favourites are written through the provider, and the stored list is read back after each swipe,
 * dialog button or star. A swipe deletes at once, then a dialog naming the stop either restores it
 * or keeps the deletion. Search runs from the toolbar's SearchView and shows first-use, results or
 * empty views depending on the query.
 */
package com.alnoria.android.buscordoba.ui;

import static com.alnoria.android.buscordoba.TestSupport.addFavourite;
import static com.alnoria.android.buscordoba.TestSupport.clickSnackbarAction;
import static com.alnoria.android.buscordoba.TestSupport.favourites;
import static com.alnoria.android.buscordoba.TestSupport.idleUntil;
import static com.alnoria.android.buscordoba.TestSupport.rowTexts;
import static com.alnoria.android.buscordoba.TestSupport.skipSplash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnoria.android.buscordoba.R;
import com.alnoria.android.buscordoba.ui.activities.BusLinesEstimatedTimeActivity;
import com.alnoria.android.buscordoba.ui.activities.MainActivity;
import com.alnoria.android.buscordoba.ui.activities.SearchActivity;
import com.alnoria.android.buscordoba.ui.dialogs.DeleteStopsDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavouritesAndSearchTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        skipSplash(context);
    }

    /**
     * Clicks the second drawer entry at position 1. It then waits until the list view exists and
     * holds the expected number of rows, since the rows come from a background load.
     */
    private static ListView openFavourites(MainActivity activity, int count) {
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        idleUntil(() -> activity.findViewById(android.R.id.list) != null
                && ((ListView) activity.findViewById(android.R.id.list)).getCount() == count);
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /**
     * Builds a horizontal drag across the vertical middle of the row: down at x 10, moves to x 100
     * and x 300, and up at x 300, spread over 150 ms. The row must be laid out, because getChildAt
     * only returns visible rows.
     */
    private static void swipeAway(ListView list, int position) {
        View row = list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, 300, y, 0));
    }

    /**
     * The dialog fragment tagged "DELETE_STOPS" may be added after the swipe returns, so the code
     * waits for it before reading its dialog.
     */
    private static MaterialDialog deleteDialog(MainActivity activity) {
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("DELETE_STOPS") != null);
        return (MaterialDialog) ((DeleteStopsDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("DELETE_STOPS")).getDialog();
    }

    @Test
    public void favouritesAreListedWithTheirLinesAndOpenTheirEstimatesOrTheSearch() {
        // The favourites are added as 108 and then 101, yet row 0 is expected to be 101, so the
        // list order does not follow insertion order.
        addFavourite(context, 108);
        addFavourite(context, 101);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = openFavourites(activity, 2);
        assertEquals(activity.getString(R.string.drawer_favorite_bus_stop), activity.getSupportActionBar().getTitle());
        assertEquals(List.of("101", "Plaza de las Tendillas", "1 | 2 | 3"), rowTexts(list, 0));
        assertEquals(List.of("108", "Mezquita", "2 | 3 | C2"), rowTexts(list, 1));
        assertEquals(View.GONE, activity.findViewById(R.id.ads).getVisibility());

        // Clicking row 1 starts the estimates screen with stop 108 and its name as extras.
        // getNextStartedActivity consumes that intent, so the later call sees only the search
        // start.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusLinesEstimatedTimeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(108, intent.getIntExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop", 0));
        assertEquals("Mezquita", intent.getStringExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStopName"));

        activity.findViewById(R.id.fab).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSwipedRowIsDeletedAndTheDialogListsIt_CancelRestoresConfirmKeeps() {
        addFavourite(context, 101);
        addFavourite(context, 108);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = openFavourites(activity, 2);

        // The favourite is gone from storage as soon as the swipe ends, before the dialog is
        // answered.
        swipeAway(list, 0);
        assertEquals(List.of(108), favourites(context));
        MaterialDialog dialog = deleteDialog(activity);
        assertEquals("Plaza de las Tendillas", dialog.getListView().getAdapter().getItem(0).toString());
        // Cancel dismisses the dialog and puts 101 back, so storage again holds 101 and 108.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(101, 108), favourites(context));
        idleUntil(() -> list.getCount() == 2);

        // After the restore the rows are 101 and 108 again, so this swipe targets 108. Confirming
        // leaves only 101.
        swipeAway(list, 1);
        deleteDialog(activity).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(List.of(101), favourites(context));
        idleUntil(() -> list.getCount() == 1);
    }

    /**
     * The toolbar menu is inflated after setup, so the code waits for the search item before
     * taking its action view.
     */
    private static SearchView searchView(SearchActivity activity) {
        idleUntil(() -> ((Toolbar) activity.findViewById(R.id.toolbar_actionbar)).getMenu()
                .findItem(R.id.action_search) != null);
        return (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar_actionbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
    }

    private static ListView search(SearchActivity activity, String query) {
        // With submit false the query is only typed, never submitted, so the search runs on the
        // text change. The helper then waits for the loading view to go.
        searchView(activity).setQuery(query, false);
        idleUntil(() -> activity.findViewById(R.id.loadingList).getVisibility() == View.GONE);
        return (ListView) activity.findViewById(R.id.searchList);
    }

    @Test
    public void stopsAreFoundByNumberOrNameWithTheirLines() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.first_search_view).getVisibility());

        // Rows hold more texts than these three, so only the first three are compared: number,
        // name and lines.
        ListView results = search(activity, "114");
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getCount());
        assertEquals(List.of("114", "Levante", "1"), rowTexts(results, 0).subList(0, 3));

        // "jard" finds "Ciudad Jardín" even though the case differs, and row 0 carries lines "1 |
        // C2".
        results = search(activity, "jard");
        assertEquals(List.of("111", "Ciudad Jardín", "1 | C2"), rowTexts(results, 0).subList(0, 3));
        results.performItemClick(results.getChildAt(0), 0, results.getAdapter().getItemId(0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(111, intent.getIntExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop", 0));
        assertEquals("Ciudad Jardín", intent.getStringExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStopName"));

        // A query with no match shows the empty view and hides the results list.
        search(activity, "zzz");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.searchList).getVisibility());

        // A query of only spaces returns to the first-use view rather than showing "no results".
        search(activity, "  ");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.first_search_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void starringAResultAddsItAndUndoRemovesIt() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView results = search(activity, "Mezquita");
        // The star of the first "Mezquita" result starts unchecked because nothing is a favourite
        // yet.
        CheckBox star = (CheckBox) results.getChildAt(0).findViewById(R.id.btn_favorite_bus_stop);
        assertFalse(star.isChecked());
        star.performClick();
        assertEquals(List.of(108), favourites(context));
        // The snackbar's action undoes the star: the favourite is removed and the check box in the
        // row shows unchecked again.
        clickSnackbarAction();
        assertEquals(List.of(), favourites(context));
        assertFalse(((CheckBox) results.getChildAt(0).findViewById(R.id.btn_favorite_bus_stop)).isChecked());
    }
}
