/*
 * Lists the stops of one route, each with a checkbox that marks it as a favorite. The route id
 * comes from the fragment arguments and feeds a BusStopCursorLoader whose result is a CursorPair:
 * the main cursor drives the rows, and the favorites cursor is scanned to decide each checkbox.
 * The adapter caches each stop's favorite state in favoriteStates. A checkbox change writes to the
 * favorite stops provider, updates that cache and offers an undo through a snackbar. Tapping a row
 * opens BusLinesEstimatedTimeActivity for that stop.
 */
package com.alnoria.android.buscordoba.ui.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.alnoria.android.buscordoba.ui.activities.BusLinesEstimatedTimeActivity;

import java.util.HashMap;
import java.util.Map;

public class BusStopsFragment extends ListFragment implements LoaderManager.LoaderCallbacks {

    private static final String TAG = AppLog.makeLogTag(BusStopsFragment.class);
    private StopsAdapter stopsAdapter;

    private TextView emptyView;
    private ProgressBar loadingProgress;

    /**
     * The favorites cursor and the cleared cache are set before the main cursor is swapped in, so
     * rows bound for the new data look up favorites in the new favorites cursor.
     */
    public void showResult(Loader<CursorPair> loader, CursorPair data) {

        stopsAdapter.setCursor(data.favoritesCursor);
        stopsAdapter.swapCursor(data.mainCursor);

        loadingProgress.setVisibility(View.GONE);

        if(stopsAdapter.getCount() == 0){
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        stopsAdapter = new StopsAdapter(getActivity().getApplicationContext(), null, 0);
        setListAdapter(stopsAdapter);

        Bundle args = new Bundle();
        args.putInt("com.alnoria.tus.fragments.BusStopsFragment.routeid", getArguments().getInt("com.alnoria.tus.fragments.BusStopsFragment.routeid"));

        loadingProgress.setVisibility(View.VISIBLE);

        getLoaderManager().initLoader(0, args, this);

    }

    @Override
    public Loader<CursorPair> onCreateLoader(int i, Bundle bundle) {

        int routeId = bundle.getInt("com.alnoria.tus.fragments.BusStopsFragment.routeid");
        return new BusStopCursorLoader(getActivity(), BusCordobaContract.RoutesWithBusStops.buildUriForId(routeId), BusStopsProjection.COLUMNS, null, null, "routes_with_bus_stops._id ASC", true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bus_stops_fragment, container, false);

        loadingProgress = (ProgressBar) view.findViewById(R.id.loadingList);
        emptyView = (TextView) view.findViewById(R.id.empty_view);

        // The title and subtitle come from the activity intent extras; the title is the line
        // string resource followed by a space and the line name.
        String busLineName = getActivity().getIntent().getExtras().getString("com.alnoria.tus.fragments.BusStopsFragment.buslinenumber");
        String routeName = getActivity().getIntent().getExtras().getString("com.alnoria.tus.fragments.BusStopsFragment.buslinename");

        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.line)+" "+busLineName);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(routeName);

        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The id passed in is the stop number, because the adapter's getItemId returns column 1
        // instead of _id.
        Intent i = new Intent(getActivity(), BusLinesEstimatedTimeActivity.class);

        i.putExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop", (int) id);
        // The adapter item is the main cursor moved to this position, and column 2 is
        // bus_stop_name.
        i.putExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStopName", ((Cursor) l.getAdapter().getItem(position)).getString(2));
        // The line id is forwarded as an int from this activity's own intent; a missing key gives
        // 0.
        i.putExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusLine", getActivity().getIntent().getExtras().getInt("com.alnoria.tus.fragments.BusStopsFragment.BusLineId"));

        startActivity(i);
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        showResult(loader, (CursorPair) o);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Also drops the cached favorite states, so the next bind recomputes them from the
        // favorites cursor.
        stopsAdapter.swapCursor(null);
        stopsAdapter.clearFavoriteStates();
    }

    /**
     * Each row view's holder keeps one listener, and bindView resets its stop number each time the
     * row is recycled for another stop.
     */
    private class FavoriteCheckListener implements CheckBox.OnCheckedChangeListener {

        private int stopNumber;

        public FavoriteCheckListener(int stopNumber){
            this.stopNumber = stopNumber;
        }

        public void setStopNumber(int stopNumber){
            this.stopNumber = stopNumber;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

            // Copied into a final local so that the snackbar undo acts on this stop even if the
            // row is rebound to another stop before undo is pressed.
            final int stopNum = stopNumber;

            if(!isChecked){
                getActivity().getContentResolver().delete(BusCordobaContract.FavoriteBusStops.buildUriForId(stopNum), null, null);
                // bindView checks favoriteStates before the favorites cursor, so this entry is
                // what keeps the box unchecked when the row is redrawn.
                stopsAdapter.favoriteStates.put(stopNum, false);

                Snackbar snackbar = Snackbar.with(getActivity().getApplicationContext())
                        .type(SnackbarType.MULTI_LINE)
                        .text(String.format(getString(R.string.deleted_favorite_bus_stop), stopNum))
                        .actionLabel(R.string.undo)
                        .actionColorResource(R.color.snackbar_action_button_default)
                        .swipeToDismiss(false)
                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                        .actionListener(new ActionClickListener() {
                            @Override
                            public void onActionClicked(Snackbar snackbar) {

                                ContentValues values = new ContentValues();
                                // Undo reverses the delete with an insert that carries only the
                                // stop number.
                                values.put("favorite_bus_stop", stopNum);
                                getActivity().getContentResolver().insert(BusCordobaContract.FavoriteBusStops.contentUri, values);

                                stopsAdapter.favoriteStates.put(stopNum, true);
                                // Refreshing the list rebinds the visible rows, which read the
                                // cached true and tick the box again while the listener is
                                // detached.
                                stopsAdapter.notifyDataSetChanged();
                            }

                        });

                SnackbarManager.show(snackbar, getActivity());

            } else {

                ContentValues values = new ContentValues();
                values.put("favorite_bus_stop", stopNum);
                // This is the same single-column insert that undoing a removal uses.
                getActivity().getContentResolver().insert(BusCordobaContract.FavoriteBusStops.contentUri, values);

                stopsAdapter.favoriteStates.put(stopNum, true);

                Snackbar snackbar = Snackbar.with(getActivity().getApplicationContext())
                        .type(SnackbarType.MULTI_LINE)
                        .text(String.format(getString(R.string.added_favorite_bus_stop), stopNum))
                        .actionLabel(R.string.undo)
                        .actionColorResource(R.color.snackbar_action_button_default)
                        .swipeToDismiss(false)
                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                        .actionListener(new ActionClickListener() {
                            @Override
                            public void onActionClicked(Snackbar snackbar) {

                                getActivity().getContentResolver().delete(BusCordobaContract.FavoriteBusStops.buildUriForId(stopNum), null, null);

                                stopsAdapter.favoriteStates.put(stopNum, false);
                                // Undoing an add deletes the row and rebinds with the cached
                                // false.
                                stopsAdapter.notifyDataSetChanged();

                            }

                        });

                SnackbarManager.show(snackbar, getActivity());
            }

        }
    }

    /**
     * Binds rows from the main cursor held by the CursorAdapter base class, while its own cursor
     * field holds the separate favorites cursor that only isFavorite reads.
     */
    private class StopsAdapter extends CursorAdapter {

        private Cursor cursor;
        private LayoutInflater inflater;
        /**
         * Keyed by stop number. It is filled lazily in bindView and by the checkbox listener, and
         * cleared whenever a new favorites cursor arrives or the loader resets.
         */
        private Map<Integer, Boolean> favoriteStates;

        public StopsAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            inflater = LayoutInflater.from(context);
            favoriteStates = new HashMap<Integer, Boolean>();
        }

        private void clearFavoriteStates(){
            favoriteStates.clear();
        }

        /**
         * Scans the favorites cursor from its first row, comparing column 1 with the stop number
         * and stopping at the first match. For favorites 12, 30 and 45 and stop 30, it reads 12,
         * then 30, and returns true; an empty cursor returns false. setCursor must have supplied a
         * cursor before the first bind.
         */
        private boolean isFavorite(int stopNumber){

            if(cursor.moveToFirst()){

                boolean isInFavorites = false;

                do{
                    if(stopNumber == cursor.getInt(1)){
                        isInFavorites = true;
                    }

                } while (cursor.moveToNext() && !isInFavorites);

                return isInFavorites;
            }

            return false;
        }

        public void setCursor(Cursor c){
            cursor = c;
            favoriteStates.clear();
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            // newView attached the holder, so every view that reaches this method already has one.
            final StopViewHolder holder = (StopViewHolder) view.getTag();
            final int stopNumber = cursor.getInt(1);

            holder.stopNumber.setText(stopNumber+"");
            holder.stopName.setText(cursor.getString(2));
            // A recycled row keeps its listener object; only the stop number inside it changes.
            holder.favoriteListener.setStopNumber(stopNumber);

            holder.linesText.setText(cursor.getString(3));

            // Dahora nos solucionamos con estos detallitos del CheckBox que es un View muy delicado
            // con el recycling que hace el ListView.
            holder.favoriteBox.setOnCheckedChangeListener(null);

            // The listener was detached just above so that the setChecked calls here don't fire
            // it, which would insert or delete a favorite and show a snackbar for a mere redraw. A
            // cache hit skips the cursor scan, while a miss scans once and stores the answer for
            // later binds.
            if(favoriteStates.containsKey(stopNumber)) {
                holder.favoriteBox.setChecked(favoriteStates.get(stopNumber));
            } else {
                boolean isFavorite = isFavorite(stopNumber);
                holder.favoriteBox.setChecked(isFavorite);
                favoriteStates.put(stopNumber, isFavorite);
            }

            holder.favoriteBox.setOnCheckedChangeListener(holder.favoriteListener);

            // The connector lines hide at the ends: with 5 rows, position 0 has no top line and
            // position 4 has no bottom line.
            holder.topLine.setVisibility((cursor.getPosition() != 0) ? View.VISIBLE : View.GONE);

            int count = cursor.getCount();
            holder.bottomLine.setVisibility((cursor.getPosition() != count - 1) ? View.VISIBLE : View.GONE);

        }

        @Override
        public long getItemId(int i) {
            // The base id is the row's _id, or 0 when there is no valid cursor. A non-zero _id is
            // replaced by the stop number in column 1; for example, _id 7 with stop 152 gives 152.
            return (super.getItemId(i) != 0) ? ((Cursor) getItem(i)).getInt(1) : 0;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            View view = inflater.inflate(R.layout.item_list_bus_stop_route, viewGroup, false);

            StopViewHolder holder = new StopViewHolder();

            holder.stopNumber = (TextView) view.findViewById(R.id.bus_stop_number);
            holder.stopName = (TextView) view.findViewById(R.id.bus_stop_name);
            holder.linesText = (TextView) view.findViewById(R.id.lines_for_bus_stop);
            holder.favoriteBox = (CheckBox) view.findViewById(R.id.btn_favorite_bus_stop);
            // This initial state and the listener's stop number are overwritten in bindView, which
            // runs right after newView for this row.
            holder.favoriteBox.setChecked(false);

            holder.favoriteListener = new BusStopsFragment.FavoriteCheckListener(cursor.getInt(1));

            holder.favoriteBox.setOnCheckedChangeListener(holder.favoriteListener);
            holder.topLine = view.findViewById(R.id.top_line);
            holder.bottomLine = view.findViewById(R.id.bottom_line);

            view.setTag(holder);

            return view;
        }

        private class StopViewHolder {

            TextView stopNumber;
            TextView stopName;
            TextView linesText;
            CheckBox favoriteBox;
            FavoriteCheckListener favoriteListener;
            View topLine;
            View bottomLine;
        }
    }

    /**
     * bindView and onListItemClick read columns by index: 1 is bus_stop_number, 2 is bus_stop_name
     * and 3 is bus_lines_by_bus_stop, so reordering this array breaks them.
     */
    public interface BusStopsProjection {

        String[] COLUMNS = new String[] {
            "_id",
            "bus_stop_number",
            "bus_stop_name",
            "bus_lines_by_bus_stop"
        };
    }
}
