/*
 * Searches bus stops by number or name as the user types, lists matches with a favorite checkbox
 * per row, and opens the estimated-times screen for a tapped stop. Each query change goes through
 * performSearch into loader 0, whose CursorPair supplies the list rows and the favorites used for
 * each checkbox. SearchAdapter caches checked states by stop number, and its toggle listener
 * writes favorites through the content resolver with an undo snackbar. The query survives
 * recreation: onSaveInstanceState saves it, and once the menu exists it is put back into the
 * search view, which reconnects to the running loader.
 */
package com.alnoria.android.buscordoba.ui.activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.alnoria.util.AppLog;
import com.alnoria.android.buscordoba.R;
import com.alnoria.android.buscordoba.model.CursorPair;
import com.alnoria.android.buscordoba.database.BusCordobaContract;
import com.alnoria.android.buscordoba.loader.BusStopCursorLoader;

import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends BaseActivity implements SearchView.OnQueryTextListener,
        LoaderManager.LoaderCallbacks<CursorPair> {

    private static final String TAG = AppLog.makeLogTag(SearchActivity.class);

    private ListView listView;
    private SearchAdapter adapter;
    private SearchView searchView;
    /**
     * Query to restore after recreation; onCreate reads it from the saved bundle and
     * onCreateOptionsMenu pushes it into the search view.
     */
    private String queryString;
    private ProgressBar progressBar;
    private View firstSearchView;
    private TextView emptyView;
    private Toolbar toolbar;
    /**
     * True only between a restore in onCreate and the next performSearch, so only the first query
     * change after recreation takes the initLoader path and keeps the loader's existing results.
     */
    private boolean restoringState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);

        // Installs the layout's toolbar as the support action bar before getSupportActionBar is
        // used on the next line.
        getToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.searchList);
        firstSearchView = findViewById(R.id.first_search_view);
        progressBar = (ProgressBar) findViewById(R.id.loadingList);
        emptyView = (TextView) findViewById(R.id.empty_view);

        // Set on click listener to the list view
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchActivity.this, BusLinesEstimatedTimeActivity.class);
                // The id here comes from SearchAdapter.getItemId, which returns the bus stop
                // number rather than the _id column.
                intent.putExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop", (int) id);
                // Column 2 of the projection holds the bus stop name
                intent.putExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStopName",
                        ((Cursor) parent.getItemAtPosition(position)).getString(2));
                startActivity(intent);
            }
        });

        // Setup the adapter with an empty cursor
        adapter = new SearchAdapter(this, null, 0);
        listView.setAdapter(adapter);

        // Check if a queryString to restore was stored
        if(savedInstanceState != null){
            AppLog.log(SearchActivity.class.getSimpleName(), "Restaurando estado");
            // Only the string is kept here; the search itself starts once onCreateOptionsMenu sets
            // this text on the search view.
            queryString = savedInstanceState.getString("query_string");
            restoringState = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setOnQueryTextListener(this);

        // Keep the search view expanded
        searchView.setIconifiedByDefault(false);
        MenuItemCompat.expandActionView(searchItem);

        // When search view is collapsed because of back press, finish()
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search field, such as on back press, closes the screen; returning
                // false keeps the view from collapsing while the activity finishes.
                finish();
                return false;
            }
        });
        // Restore search state if needed
        if(queryString != null) {
            // setQuery with submit false still fires onQueryTextChange, which runs performSearch
            // while restoringState is true and therefore calls initLoader.
            searchView.setQuery(queryString, false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = true;

        switch (id) {
            case android.R.id.home:
                // The up arrow in the toolbar behaves the same as back.
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    protected Toolbar getToolbar() {
        // Looks the toolbar up once and caches it; a layout without R.id.toolbar_actionbar leaves
        // the field null and does not set an action bar.
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        return toolbar;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Hide keyboard
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only hides the keyboard: results already follow each text change, so a submit starts no
        // extra search.
        in.hideSoftInputFromWindow(searchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        AppLog.log(SearchActivity.class.getSimpleName(), "onQueryTextChange: " + newText);
        // Trimming makes a query of only spaces count as empty, so typing two spaces clears the
        // list instead of searching for them.
        newText = newText.trim();
        performSearch(newText, restoringState);
        return true;
    }

    private void performSearch(String query, boolean initialLoading) {
        // Cleared on every call, so only the first search after a restore can take the initLoader
        // path.
        restoringState = false;
        // An empty query shows the start view, drops the current cursor and the cached checkbox
        // states, and starts no loader.
        if(TextUtils.isEmpty(query)){
            firstSearchView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            adapter.swapCursor(null);
            adapter.clearCheckedStates();
        }else{
            firstSearchView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        // Both result views stay hidden until showResults chooses between the list and the empty
        // message.
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        if(!TextUtils.isEmpty(query)) {
            // Set bundle for initializing loader
            Bundle args = new Bundle();
            args.putString("query_string", query);
            if(!initialLoading) {
                // restartLoader drops the previous query's loader so the new args are used;
                // initLoader would hand back the old results for id 0.
                getSupportLoaderManager().restartLoader(0, args, this);
            } else {
                // After recreation, initLoader reattaches to the loader the LoaderManager kept and
                // delivers its last result without querying again.
                getSupportLoaderManager().initLoader(0, args, this);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<CursorPair> cursorLoader) {
        AppLog.log(TAG, "onLoaderReset");
        adapter.swapCursor(null);
        adapter.clearCheckedStates();
    }


    @Override
    public Loader<CursorPair> onCreateLoader(int id, Bundle args) {
        AppLog.log(TAG, "onCreateLoader");
        // Wraps the query for substring matching: for example, 12 becomes %12%, which the
        // selection applies to both the stop number and the stop name.
        String selectionArg = "%" + args.getString("query_string") + "%";
        String[] selectionArgs = new String[] { selectionArg, selectionArg };

        return new BusStopCursorLoader(this,
                BusCordobaContract.BusStops.buildBusLinesUri(),
                BusStopProjection.projection,
                "bus_stop_number LIKE ? OR bus_stop_name LIKE ?",
                selectionArgs,
                "bus_stop_number ASC", true);
    }

    @Override
    public void onLoadFinished(Loader<CursorPair> cursorLoader, CursorPair cursorPair) {
        showResults(cursorLoader, cursorPair);
    }

    public void showResults(Loader<CursorPair> loader, CursorPair cursorPair) {
        AppLog.log(TAG, "onLoadFinished");
        // A result can arrive after the user has cleared the field; re-reading the live query
        // discards it in that case instead of showing stale rows.
        if(!TextUtils.isEmpty(searchView.getQuery().toString().trim())) {
            // The favorites cursor must be in place before rows are bound from the new main
            // cursor, because bindView consults it through isFavorite for stops with no cached
            // state.
            adapter.replaceCursor(cursorPair.favoritesCursor);
            adapter.swapCursor(cursorPair.mainCursor);
            if(adapter.getCount() > 0) {
                listView.setVisibility(View.VISIBLE);
                firstSearchView.setVisibility(View.GONE);
            } else {
                // With no matches the list stays hidden and only the empty message shows.
                emptyView.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);
        } else {
            adapter.swapCursor(null);
            adapter.clearCheckedStates();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back.
        outState.putString("query_string", searchView.getQuery().toString());
    }

    public interface BusStopProjection {
        /**
         * Column order matters: index 1 is the stop number, 2 the name and 3 the lines, and the
         * adapter and the item click read them by these positions.
         */
        public static final String[] projection = {
                "_id",
                "bus_stop_number",
                "bus_stop_name",
                "bus_lines_by_bus_stop",
        };
    }

    private class SearchAdapter extends CursorAdapter {

        private LayoutInflater inflater;
        /**
         * Favorites cursor from the latest CursorPair, kept apart from the main cursor that the
         * CursorAdapter manages; isFavorite scans it.
         */
        private Cursor cursor;
        /**
         * Maps a stop number to its checkbox state. An entry is filled on first bind from the
         * favorites cursor and updated on every toggle or undo, so rebinding shows changes the
         * favorites cursor does not yet hold.
         */
        private Map<Integer, Boolean> checkedStates;

        public SearchAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            this.inflater = LayoutInflater.from(context);
            this.checkedStates = new HashMap<>();
        }

        private class ViewHolder {
            public TextView numberView;
            public TextView nameView;
            public TextView linesView;
            public FavoriteToggleListener listener;
            public CheckBox favoriteCheckBox;
        }

        private void clearCheckedStates() {
            checkedStates.clear();
        }

        /**
         * Linear scan comparing column 1 of each favorites row with the stop number; it stops at
         * the first match, and an empty cursor yields false. It relies on replaceCursor having set
         * the cursor before any row is bound.
         */
        private boolean isFavorite(int busStopNumber) {
            boolean found = false;
            if(cursor.moveToFirst()) {
                do {
                    if(busStopNumber == cursor.getInt(1)) {
                        found = true;
                    }
                } while (cursor.moveToNext() && !found);
            }
            return found;
        }

        /**
         * Clears the cache, because states recorded against the previous favorites cursor may not
         * match the new one.
         */
        public void replaceCursor(Cursor mCursor) {
            this.cursor = mCursor;
            checkedStates.clear();
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The holder comes from newView; the row view may be recycled from another stop.
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            // Columns follow BusStopProjection: 1 number, 2 name, 3 lines
            int busStopNumber = cursor.getInt(1);
            viewHolder.numberView.setText("" + busStopNumber);
            viewHolder.nameView.setText(cursor.getString(2));
            // Retargets this row's listener to the stop now shown, so a toggle acts on that stop.
            viewHolder.listener.setStopNumber(busStopNumber);
            viewHolder.linesView.setText(cursor.getString(3));

            // Detach the listener while the checked state is restored
            viewHolder.favoriteCheckBox.setOnCheckedChangeListener(null);
            // if true, your checkbox will be selected, else unselected
            if(checkedStates.containsKey(busStopNumber)) {
                viewHolder.favoriteCheckBox.setChecked(checkedStates.get(busStopNumber));
            } else {
                // First bind for this stop since the cache was cleared: look it up in the
                // favorites cursor and cache the answer, so later binds skip the scan.
                boolean isFavorite = isFavorite(busStopNumber);
                viewHolder.favoriteCheckBox.setChecked(isFavorite);
                checkedStates.put(busStopNumber, isFavorite);
            }
            // Reattached only after setChecked, so binding never counts as a user toggle that
            // would insert or delete a favorite.
            viewHolder.favoriteCheckBox.setOnCheckedChangeListener(viewHolder.listener);
        }

        /**
         * The id returned is the stop number from column 1 instead of _id, and the item click
         * listener passes that value on as the stop to show.
         */
        @Override
        public long getItemId(int position) {
            /* CursorAdapter sets id to zero (0) when the cursor
            is not valid anymore (ex. when the user deletes the query and
            the adapter swaps the old cursor with the null one) so, in the following
            line we make a check before retrieving the bus stop number from the
            cursor.
             */
            return super.getItemId(position) != 0
                    ? ((Cursor) getItem(position)).getInt(1)
                    : 0;
        }

        @Override
        public View newView(final Context context, Cursor cursor, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_list_suggest_bus_stop, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.numberView = (TextView) view.findViewById(R.id.bus_stop_number);
            viewHolder.nameView = (TextView) view.findViewById(R.id.bus_stop_name);
            viewHolder.linesView = (TextView) view.findViewById(R.id.lines_for_bus_stop);
            viewHolder.favoriteCheckBox = (CheckBox) view.findViewById(R.id.btn_favorite_bus_stop);
            // Set before the listener is attached, so it fires no onCheckedChanged; bindView sets
            // the real state afterwards.
            viewHolder.favoriteCheckBox.setChecked(false);

            // Set listener to check box
            viewHolder.listener = new FavoriteToggleListener(cursor.getInt(1));
            // The listener stays with this row view for its whole life; bindView only changes its
            // stop number.
            viewHolder.favoriteCheckBox.setOnCheckedChangeListener(viewHolder.listener);

            view.setTag(viewHolder);
            return view;
        }

        private class FavoriteToggleListener implements CompoundButton.OnCheckedChangeListener {

            /**
             * Mutable because row views are reused for different stops.
             */
            private int stopNumber;

            public FavoriteToggleListener(int busStopNumber) {
                this.stopNumber = busStopNumber;
            }

            public void setStopNumber(int stopNumber) {
                this.stopNumber = stopNumber;
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A final copy, so the undo action acts on the stop toggled now even if the row is
                // rebound to another stop before undo is tapped.
                final int busStopNumber = stopNumber;
                // Unchecking deletes the favorite by stop number, records the unchecked state,
                // then offers undo.
                if(!isChecked){
                    getContentResolver().delete(
                            BusCordobaContract.FavoriteBusStops.buildUriForId(stopNumber), null, null);
                    checkedStates.put(stopNumber, false);

                    //Show snackbar
                    Snackbar snackbar = Snackbar.with(getApplicationContext())
                            .type(SnackbarType.MULTI_LINE)
                            .text(String.format(getString(R.string.deleted_favorite_bus_stop), busStopNumber))
                            .actionLabel(R.string.undo)
                            .actionColorResource(R.color.snackbar_action_button_default)
                            .swipeToDismiss(false)
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                            .actionListener(new ActionClickListener() {
                                @Override
                                public void onActionClicked(Snackbar snackbar) {
                                    // Add bus stop number here
                                    ContentValues values = new ContentValues();
                                    values.put("favorite_bus_stop", busStopNumber);
                                    getContentResolver().insert(
                                            BusCordobaContract.FavoriteBusStops.contentUri, values);
                                    // Updating the cache and calling notifyDataSetChanged rebinds
                                    // the visible rows, so the checkbox shows the restored
                                    // favorite without reloading the favorites cursor.
                                    checkedStates.put(busStopNumber, true);
                                    SearchAdapter.this.notifyDataSetChanged();
                                }
                            });
                    SnackbarManager.show(snackbar, SearchActivity.this);
                } else {
                    // Checking inserts a favorites row keyed by the favorite_bus_stop column,
                    // holding the same stop number that the delete URI uses.
                    ContentValues values = new ContentValues();
                    values.put("favorite_bus_stop", stopNumber);
                    getContentResolver().insert(
                            BusCordobaContract.FavoriteBusStops.contentUri, values);
                    checkedStates.put(stopNumber, true);

                    //Show snackbar
                    Snackbar snackbar = Snackbar.with(getApplicationContext())
                            .type(SnackbarType.MULTI_LINE)
                            .text(String.format(getString(R.string.added_favorite_bus_stop), busStopNumber))
                            .actionLabel(R.string.undo)
                            .actionColorResource(R.color.snackbar_action_button_default)
                            .swipeToDismiss(false)
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                            .actionListener(new ActionClickListener() {
                                @Override
                                public void onActionClicked(Snackbar snackbar) {
                                    // Undoing an add deletes the same stop, marks it unchecked,
                                    // and then rebinds the rows.
                                    getContentResolver().delete(
                                            BusCordobaContract.FavoriteBusStops.buildUriForId(busStopNumber),
                                            null, null);
                                    checkedStates.put(busStopNumber, false);
                                    SearchAdapter.this.notifyDataSetChanged();
                                }
                            });
                    SnackbarManager.show(snackbar, SearchActivity.this);
                }
            }
        }
    }
}
