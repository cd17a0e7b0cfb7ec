/*
 * Shows the bus lines that serve one stop in a list with sticky headers. onActivityCreated
 * attaches an empty BusLinesAdapter and starts a CursorLoader with id 1000 for the stop number
 * taken from the activity's intent extras. showCursor swaps the finished cursor into the adapter,
 * hides the spinner and shows the empty message when there are no rows.
 */
package com.alnoria.android.buscordoba.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnoria.android.buscordoba.R;
import com.alnoria.android.buscordoba.database.BusCordobaContract;
import com.alnoria.android.buscordoba.ui.adapters.BusLinesAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class BusStopInformationFragment extends Fragment implements LoaderManager.LoaderCallbacks{

    private StickyListHeadersListView linesList;
    private BusLinesAdapter linesAdapter;

    private TextView emptyView;
    private ProgressBar loadingProgress;

    /**
     * Runs for every finished load. The empty view depends on the adapter count after the swap, so
     * a cursor with 0 rows shows it.
     */
    public void showCursor(Loader<Cursor> loader, Cursor data) {

        loadingProgress.setVisibility(View.GONE);
        linesAdapter.swapCursor(data);

        if(linesAdapter.getCount() == 0){
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        linesAdapter = new BusLinesAdapter(getActivity(), null, 0);
        linesList.setAdapter(linesAdapter);

        Bundle args = new Bundle();
        args.putInt("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop", getActivity().getIntent().getExtras().getInt("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop"));

        loadingProgress.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        // initLoader reuses an existing loader with id 1000 if this fragment's LoaderManager
        // already has one.
        getLoaderManager().initLoader(1000, args, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

        int busStop = bundle.getInt("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop");

        // Rows come out grouped by type_of_lines.type_id and then by order_number, both ascending.
        final String sortOrder = "type_of_lines.type_id ASC, order_number ASC";

        return new CursorLoader(getActivity(), BusCordobaContract.BusLines.buildBusStopUri(busStop), BusLinesProjection.COLUMNS, null, null, sortOrder);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bus_stop_information_fragment, container, false);

        linesList = (StickyListHeadersListView) view.findViewById(R.id.list);
        loadingProgress = (ProgressBar) view.findViewById(R.id.loadingList);
        emptyView = (TextView) view.findViewById(R.id.empty_view);

        return view;
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        showCursor(loader, (Cursor) o);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Removes the cursor from the adapter so that it no longer reads a cursor the loader is
        // about to release.
        linesAdapter.swapCursor(null);
    }

    /**
     * Column list passed as the projection; the order of the entries sets the column indexes in
     * the returned cursor.
     */
    public interface BusLinesProjection {

        String[] COLUMNS = new String[] {
            "_id",
            "line_id",
            "line_number",
            "line_name",
            "type_of_line",
            "routes_number"
        };
    }

}
