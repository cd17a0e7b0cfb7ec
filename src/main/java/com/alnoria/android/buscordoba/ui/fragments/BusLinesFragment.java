/*
 * Shows the bus lines in a sticky-header list, loaded from the content provider through a
 * CursorLoader, and opens the stops screen for a tapped line. onCreateView must run first because
 * it binds the list and progress bar that onActivityCreated then wires up. onActivityCreated
 * starts loader 1, whose cursor reaches the adapter through onLoadFinished and showLines.
 * onLoaderReset detaches that cursor again.
 */
package com.alnoria.android.buscordoba.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.alnoria.android.buscordoba.R;
import com.alnoria.android.buscordoba.database.BusCordobaContract;
import com.alnoria.android.buscordoba.ui.adapters.BusLinesAdapter;
import com.alnoria.android.buscordoba.ui.activities.BusStopsActivity;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@SuppressLint("DefaultLocale")
public class BusLinesFragment extends Fragment implements
		LoaderManager.LoaderCallbacks {

	private ProgressBar progressBar;
	private StickyListHeadersListView linesList;
	private BusLinesAdapter linesAdapter;

	/**
	 * Hides the spinner and hands the finished cursor to the adapter; the loader argument is not
	 * used.
	 */
	public void showLines(Loader<Cursor> loader, Cursor cursor) {

		progressBar.setVisibility(View.GONE);
		linesAdapter.swapCursor(cursor);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Created without a cursor, so no rows appear until the loader delivers one.
		linesAdapter = new BusLinesAdapter(getActivity(), null, 0);

		linesList.setAdapter(linesAdapter);

		linesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(getActivity(),
						BusStopsActivity.class);
				// The row id the list reports is narrowed to int for this extra.
				intent.putExtra(
						"com.alnoria.tus.fragments.BusStopsFragment.BusLineId",
						(int) id);
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				// Indexes 2 and 3 follow PROJECTION order, giving line_number and line_name.
				final String originalBusLineNumber = cursor.getString(2);
				final String busLineName = cursor.getString(3);
				intent.putExtra(
						"com.alnoria.tus.fragments.BusStopsFragment.buslinenumber",
						originalBusLineNumber);
				intent.putExtra(
						"com.alnoria.tus.fragments.BusStopsFragment.buslinename",
						busLineName);
				startActivity(intent);
			}
		});

		progressBar.setVisibility(View.VISIBLE);

		// The adapter is set before the loader starts, so a result delivered right away still
		// finds an adapter to fill.
		getLoaderManager().initLoader(1, null, this);
	}

	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Rows are ordered by line type first and by order_number within a type. The id argument
		// is ignored because only one loader is started here.
		return new CursorLoader(getActivity(),
				BusCordobaContract.BusLines.buildTypeOfLinesWithRoutesUri(),
				BusLinesColumns.PROJECTION, null, null,
				"type_of_lines.type_id ASC, order_number ASC");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.bus_lines_fragment, container, false);
		linesList = (StickyListHeadersListView) v.findViewById(R.id.list);
		progressBar = (ProgressBar) v.findViewById(R.id.loadingList);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
				R.string.drawer_lines_bus_stop);

		return v;
	}

	/**
	 * Clears the adapter's cursor so it stops reading a cursor the loader is releasing.
	 */
	public void onLoaderReset(Loader loader) {
		linesAdapter.swapCursor(null);
	}

	/**
	 * Propiedades de línea de colectivo que devuelve el cursor de la base de
	 * datos.
	 * 
	 */
	public interface BusLinesColumns {

		/**
		 * Column order matters, because the click handler reads positions 2 and 3 by index.
		 */
		String PROJECTION[] = { "_id", "line_id", "line_number", "line_name",
				"type_of_line", "routes_number" };
	}

	public void onLoadFinished(Loader loader, Object data) {
		// The callbacks are raw-typed, so the result arrives as Object and is cast to Cursor here.
		showLines(loader, (Cursor)data);
		
	}
}
