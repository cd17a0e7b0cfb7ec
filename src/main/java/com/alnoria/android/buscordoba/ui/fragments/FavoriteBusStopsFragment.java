/*
 * Lists the user's favorite bus stops under a banner ad. The user can open a stop's estimated
 * times, pick stops for deletion, or go to search to add more. Each onResume restarts loader 0 on
 * the activity's loader manager, and BusStopCursorLoader delivers a CursorPair whose main cursor
 * showList copies into BusStop2 objects for the private FavoriteStopsAdapter. Deletion goes
 * through a touch-driven MultiChoiceListener: the adapter removes each picked stop from its list
 * and from the content provider, and the names and numbers are then passed to
 * DeleteStopsDialogFragment.
 */
package com.alnoria.android.buscordoba.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melnykov.fab.FloatingActionButton;
import com.alnoria.util.AppLog;
import com.alnoria.android.buscordoba.R;
import com.alnoria.android.buscordoba.model.BusStop2;
import com.alnoria.android.buscordoba.model.CursorPair;
import com.alnoria.android.buscordoba.listeners.MultiChoiceListener;
import com.alnoria.android.buscordoba.database.BusCordobaContract;
import com.alnoria.android.buscordoba.loader.BusStopCursorLoader;
import com.alnoria.android.buscordoba.ui.activities.BusLinesEstimatedTimeActivity;
import com.alnoria.android.buscordoba.ui.activities.SearchActivity;
import com.alnoria.android.buscordoba.ui.dialogs.DeleteStopsDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class FavoriteBusStopsFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks {
	/**
	 * Tag used by every AppLog call in this fragment, including the adapter's.
	 */
	private final static String logTag = AppLog
			.makeLogTag(FavoriteBusStopsFragment.class);

	private FavoriteStopsAdapter favoritesAdapter;
	private ProgressBar loadingProgress;
	private FloatingActionButton addStopButton;
	private AdView adView;
	private TextView emptyView;

	/**
	 * Rebuilds the whole list on each load, so an empty cursor yields an empty list and shows the
	 * empty view.
	 */
	public void showList(Loader<CursorPair> loader, CursorPair cursorPair) {
		AppLog.log(logTag, "onLoadFinished");
		loadingProgress.setVisibility(View.GONE);
		List<BusStop2> stops = new ArrayList<BusStop2>();
		// The cursor starts before its first row, so the first moveToNext lands on row 0. For
		// three rows the body runs three times and the fourth moveToNext returns false. Indexes 1
		// to 3 follow PROJECTION order.
		if (cursorPair.mainCursor.moveToNext()) do {
			BusStop2 s = new BusStop2(cursorPair.mainCursor.getInt(1),
					cursorPair.mainCursor.getString(2),
					cursorPair.mainCursor.getString(3));
			stops.add(s);
		} while (cursorPair.mainCursor.moveToNext());
		favoritesAdapter.setStops(stops);
		// Checked after setStops so the count reflects the new list.
		if (favoritesAdapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}

	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts with no list, so getCount reports 0 until showList supplies stops. The loader
		// itself is started in onResume, not here.
		favoritesAdapter = new FavoriteStopsAdapter(getActivity()
				.getApplicationContext(), null);
		setListAdapter(favoritesAdapter);
		loadingProgress.setVisibility(View.VISIBLE);
	}

	public Loader<CursorPair> onCreateLoader(int id, Bundle args) {
		AppLog.log(logTag, "onCreateLoader");
		// Rows come back sorted by the favorite_bus_stop column.
		return new BusStopCursorLoader(getActivity(),
				BusCordobaContract.FavoriteBusStops.contentUri,
				FavoriteStopsColumns.PROJECTION, null, null,
				"favorite_bus_stop ASC", false);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.bus_stop_favorites_fragment,
				container, false);
		loadingProgress = (ProgressBar) v.findViewById(R.id.loadingList);

		emptyView = (TextView) v.findViewById(R.id.empty_view);

		ListView list = (ListView) v.findViewById(android.R.id.list);
		// The listener receives the list's touch and scroll events. The callback decides which
		// rows can be picked and what happens to the picked ones.
		MultiChoiceListener listener = new MultiChoiceListener(
				list, new MultiChoiceListener.MultiChoiceCallback() {

					@Override
					public boolean isItemSelectable(int position) {
						/*
						 * Every favorite bus stop item can be selected.
						 */
						return true;
					}

					@Override
					public void onDeleteItems(ListView listview,
							int[] checkedPositions) {
						// Three arrays sized to the selection are filled in step: the stop, its
						// name and its number.
						BusStop2[] stops = new BusStop2[checkedPositions.length];
						String[] favoriteStops = new String[checkedPositions.length];
						int[] busStopNumbers = new int[checkedPositions.length];
						int index = 0;
						for (int pos : checkedPositions) {
							stops[index] = (BusStop2) favoritesAdapter
									.getItem(pos);
							favoriteStops[index] = stops[index].getName();
							busStopNumbers[index] = stops[index].getId();
							// removeStop takes the stop out of the in-memory list and also deletes
							// its row from the provider.
							favoritesAdapter.removeStop(pos);
							index++;
						}
						// One notification after the loop refreshes the list once for all
						// removals.
						favoritesAdapter.notifyDataSetChanged();
						Bundle args = new Bundle();
						// The dialog receives names and numbers as parallel arrays under these
						// keys.
						args.putStringArray("extra_fav_items", favoriteStops);
						args.putIntArray("extra_fav_stops_numbers",
								busStopNumbers);
						DeleteStopsDialogFragment d = new DeleteStopsDialogFragment();
						d.setArguments(args);
						d.show(getFragmentManager(), "DELETE_STOPS");
					}
				});
		list.setOnTouchListener(listener);
		list.setOnScrollListener(listener.getScrollListener());

		addStopButton = (FloatingActionButton) v.findViewById(R.id.fab);
		addStopButton.attachToListView(list);
		addStopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent searchActivity = new Intent(getActivity(),
						SearchActivity.class);
				startActivity(searchActivity);
			}
		});
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
				R.string.drawer_favorite_bus_stop);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The ad view follows the fragment's lifecycle: it is paused in onPause, resumed in
		// onResume and destroyed here.
		adView.destroy();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(getActivity(),
				BusLinesEstimatedTimeActivity.class);
		intent.putExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop",
				(int) id);
		intent.putExtra(
				"com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStopName",
				((BusStop2) l.getAdapter().getItem(position)).getName());
		startActivity(intent);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		showList(loader, (CursorPair) data);
	}

	public void onLoaderReset(Loader loader) {
		AppLog.log(logTag, "onLoaderReset");
		// Only loader 0, the one started in onResume, clears the adapter.
		switch (loader.getId()) {
		case 0:
			favoritesAdapter.setStops(null);
			break;
		}
	}

	public void onPause() {
		super.onPause();
		adView.pause();
	}

	public void onResume() {
		super.onResume();
		// Restarting, rather than initializing, re-runs the query on every resume, so the list
		// reflects the provider's current favorites each time the fragment returns. It uses the
		// activity's loader manager, not the fragment's.
		getActivity().getSupportLoaderManager().restartLoader(0, null, this);
		adView.resume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adView = (AdView) view.findViewById(R.id.ads);
		// Requests an ad with two registered test devices. The listener makes the ad view visible
		// only once an ad has loaded.
		AdRequest request = new AdRequest.Builder()
				.addTestDevice("81B7A3D623E493CB9F098F89B95563C3")
				.addTestDevice("65F662248A1483DA9B172BA4584B45C3").build();
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);

			}
		});
		adView.loadAd(request);

	}

	/**
	 * Holds the stops as a list of BusStop2 and treats a null list as empty when counting.
	 */
	private class FavoriteStopsAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<BusStop2> stops;

		public FavoriteStopsAdapter(Context context, List<BusStop2> stops) {
			inflater = LayoutInflater.from(context);
			this.stops = stops;
		}

		/**
		 * Elimina una de las paradas de colectivos.
		 */
		public void removeStop(int position) {
			// The id is read before removal, because after stops.remove the position refers to
			// another stop or to none.
			final int id = ((BusStop2) getItem(position)).getId();
			stops.remove(position);
			getActivity().getContentResolver().delete(
					BusCordobaContract.FavoriteBusStops.buildUriForId(id),
					null, null);
		}

		/**
		 * Reemplaza el conjunto de paradas de colectivos.
		 * 
		 * @param stops
		 *            El conjunto de paradas de colectivos.
		 */
		public void setStops(List<BusStop2> stops) {
			AppLog.log(logTag, " setFavoriteBusStops: " + stops);
			// Clears the old list before replacing it, then notifies so the list redraws. Null is
			// accepted and shows no rows.
			if (this.stops != null) {
				this.stops.clear();
			}
			this.stops = stops;
			notifyDataSetChanged();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getCount()
		 */
		public int getCount() {
			return stops != null ? stops.size() : 0;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItem(int)
		 */
		public Object getItem(int position) {
			return stops != null ? stops.get(position) : 0;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItemId(int)
		 */
		public long getItemId(int position) {
			// The stop id returned here is the row id the ListView passes to onListItemClick.
			return stops != null ? stops.get(position).getId() : -1;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			FavoriteStopViewHolder holder;
			// A new row view is inflated only when there is none to recycle. Its three text views
			// are cached in a holder on the tag, so recycled views skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_list_favorite_bus_stop,
						parent, false);
				holder = new FavoriteStopViewHolder();
				holder.numberView = (TextView) convertView
						.findViewById(R.id.bus_stop_number);
				holder.nameView = ((TextView) convertView
						.findViewById(R.id.bus_stop_name));
				holder.linesView = ((TextView) convertView
						.findViewById(R.id.lines_for_bus_stop));
				convertView.setTag(holder);
			} else {
				holder = (FavoriteStopViewHolder) convertView.getTag();
			}

			final BusStop2 stop = (BusStop2) getItem(position);

			// The number becomes text by concatenation, because passing an int to setText would be
			// taken as a resource id.
			holder.numberView.setText(stop.getId() + "");
			holder.nameView.setText(stop.getName());
			holder.linesView.setText(stop.getLines());
			return convertView;
		}

		private class FavoriteStopViewHolder {
			TextView numberView;

			TextView nameView;

			TextView linesView;

		}
	}

	/**
	 * Propiedades de parada de colectivo que devuelve el cursor de la base de
	 * datos.
	 * 
	 */
	public interface FavoriteStopsColumns {

		/**
		 * Order matters, because showList reads columns 1 to 3 by index.
		 */
		final String PROJECTION[] = { "_id", "favorite_bus_stop",
				"bus_stop_name", "bus_lines_by_bus_stop" };

	}
}
