/*
 * Lists arrival estimates for one bus stop and lets the user re-sort or refresh them. The stop
 * number comes from the hosting activity's intent extras, and the sort mode comes from the
 * "sort_estimates_by" preference (2 sorts by time and 1 by lines, per the menu handlers). Both go
 * into a Bundle for the EstimationLoader with id 0. A change of sort or a swipe refresh restarts
 * that loader with a fresh Bundle. Each result arrives through onLoadFinished into showEstimates,
 * which feeds the inner adapter and switches between the spinner, the list and the empty message.
 */
package com.alnoria.android.buscordoba.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnoria.util.AppLog;
import com.alnoria.android.buscordoba.R;
import com.alnoria.android.buscordoba.model.BusEstimation;
import com.alnoria.android.buscordoba.loader.EstimationLoader;

import java.text.SimpleDateFormat;
import java.util.List;

public class BusLinesEstimatedTimeFragment extends ListFragment implements LoaderManager.LoaderCallbacks, SwipeRefreshLayout.OnRefreshListener {

    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Loaded once in onActivityCreated and applied to the route label of each row view when that
     * view is first inflated.
     */
    private Typeface routeTypeface;
    private EstimatesAdapter estimatesAdapter;

    private SwipeRefreshLayout swipeContainer;
    private TextView emptyView;
    private ListView listView;
    private ProgressBar loadingProgress;

    /**
     * Hides the spinner, shows the list and ends the swipe animation for any result. A null list
     * and an empty list both give the adapter a count of 0, so both show the empty view; only the
     * text differs. A null list shows the network message, while an empty list shows the
     * no-estimate one.
     */
    public void showEstimates(Loader<List<BusEstimation>> loader, List<BusEstimation> estimations) {

        estimatesAdapter.setEstimates(estimations);
        loadingProgress.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        // Si no se pudo recuperar las estimaciones mostramos un mensaje de error de red.
        if(estimations == null) {
            emptyView.setText(R.string.network_problems);
        } else{
            emptyView.setText(R.string.no_estimate_available);
        }

        //Si no hay estimaciones, mostramos el mensaje de que está vacía la lista.
        if(estimatesAdapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // The swipe gesture starts the refresh indicator; this call ends it once the restarted
        // loader delivers its result.
        swipeContainer.setRefreshing(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // Starts with no data, so getCount returns 0 until the first load finishes.
        estimatesAdapter = new EstimatesAdapter(getActivity(), null);
        setListAdapter(estimatesAdapter);

        routeTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");

        SharedPreferences prefs = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);

        Bundle args = new Bundle();
        // The stop number is read from the activity intent, not from fragment arguments, so the
        // intent must carry extras; a missing stop key reads as 0.
        args.putInt("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop", getActivity().getIntent().getExtras().getInt("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop"));
        // A missing preference defaults to 2, the same default used in onCreateLoader and
        // onCreateOptionsMenu, so a first run sorts by time.
        args.putInt("com.alnoria.tus.fragments.BusLinesEstimatedTime.SortBy", prefs.getInt("sort_estimates_by", 2));

        // The views were found in onCreateView, which runs before onActivityCreated, so they can
        // be toggled here; the spinner stays until showEstimates hides it.
        loadingProgress.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        // initLoader reuses an existing loader with id 0 if one is already there, for example
        // after a configuration change, and in that case these args are ignored.
        getLoaderManager().initLoader(0, args, this);
    }

    @Override
    public Loader<List<BusEstimation>> onCreateLoader(int i, Bundle bundle) {

        int busStop = bundle.getInt("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop");
        // Falls back to 2 if the key is absent, though every Bundle built in this class puts it.
        int sortBy = bundle.getInt("com.alnoria.tus.fragments.BusLinesEstimatedTime.SortBy", 2);

        AppLog.log("Pruebas", "Sort by: "+sortBy);

        return new EstimationLoader(getActivity(), busStop, sortBy);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_estimates, menu);

        SharedPreferences prefs = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);

        // Any stored value other than 2 checks the lines item, so both 1 and any unexpected number
        // show sort by lines.
        if(prefs.getInt("sort_estimates_by", 2) == 2){
            menu.findItem(R.id.sort_by_time).setChecked(true);
        } else {
            menu.findItem(R.id.sort_by_lines).setChecked(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bus_lines_estimated_time_fragment, container, false);

        loadingProgress = (ProgressBar) view.findViewById(R.id.loadingList);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        listView = (ListView) view.findViewById(android.R.id.list);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

        // The fragment itself handles the pull gesture through onRefresh.
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorSchemeResources(R.color.color_primary);

        return view;
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        // The raw LoaderCallbacks type hands over the result as Object, so it is cast back to the
        // list the EstimationLoader built in onCreateLoader.
        showEstimates(loader, (List<BusEstimation>) o);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's reference to the old list and notifies the list, which then shows no
        // rows.
        estimatesAdapter.setEstimates(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.sort_by_time:

                // Tapping the already-checked sort does nothing, so the loader is restarted only
                // when the order really changes.
                if(!item.isChecked()){
                    SharedPreferences prefs = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
                    // commit writes synchronously, so the next onRefresh or menu creation already
                    // reads the new value.
                    prefs.edit().putInt("sort_estimates_by", 2).commit();

                    Bundle args = new Bundle();
                    args.putInt("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop", getActivity().getIntent().getExtras().getInt("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop"));
                    args.putInt("com.alnoria.tus.fragments.BusLinesEstimatedTime.SortBy", 2);

                    // restartLoader discards the current loader with id 0 and calls onCreateLoader
                    // with these args; its result again reaches showEstimates.
                    getLoaderManager().restartLoader(0, args, this);

                    item.setChecked(true);
                }

                break;

            case R.id.sort_by_lines:

                if(!item.isChecked()){
                    SharedPreferences prefs = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
                    // The value 1 selects sort by lines; the same restart path as in the time
                    // branch follows.
                    prefs.edit().putInt("sort_estimates_by", 1).commit();

                    Bundle args = new Bundle();
                    args.putInt("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop", getActivity().getIntent().getExtras().getInt("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop"));
                    args.putInt("com.alnoria.tus.fragments.BusLinesEstimatedTime.SortBy", 1);

                    getLoaderManager().restartLoader(0, args, this);

                    item.setChecked(true);
                }

                break;
        }
        // Returns true for every item, including ids that neither case handles.
        return true;
    }

    @Override
    public void onRefresh() {
        SharedPreferences prefs = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);

        Bundle args = new Bundle();
        args.putInt("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop", getActivity().getIntent().getExtras().getInt("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop"));
        // Uses the stored sort so that a refresh keeps the current order.
        args.putInt("com.alnoria.tus.fragments.BusLinesEstimatedTime.SortBy", prefs.getInt("sort_estimates_by", 2));

        getLoaderManager().restartLoader(0, args, this);
    }

    /**
     * Minimal adapter over a list that may be null; a null list counts as zero rows.
     */
    private class EstimatesAdapter extends BaseAdapter {

        private Context context;
        private List<BusEstimation> estimates;

        public EstimatesAdapter(Context context, List<BusEstimation> estimations){
            this.context = context;
            this.estimates = estimations;
        }

        public void setEstimates(List<BusEstimation> estimations){
            estimates = estimations;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (estimates != null) ? estimates.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return  (estimates != null) ? estimates.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A recycled row reuses the holder from its tag. Only a fresh inflate looks up the
            // child views and sets the tint and typeface, and these stay on the view when it is
            // recycled.
            final EstimateViewHolder holder;

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_list_bus_lines_estimated_time, viewGroup, false);

                holder = new EstimateViewHolder();

                holder.firstIcon = (ImageView) view.findViewById(R.id.firstIconTime);
                holder.secondIcon = (ImageView) view.findViewById(R.id.secondIconTime);
                holder.lineNumber = (TextView) view.findViewById(R.id.bus_line_estimate_number);
                holder.firstMinutes = (TextView) view.findViewById(R.id.fisrt_bus_line_estimate_name);
                holder.firstMeters = (TextView) view.findViewById(R.id.first_bus_line_estimate_meters);
                holder.secondMinutes = (TextView) view.findViewById(R.id.second_bus_line_estimate_name);
                holder.secondMeters = (TextView) view.findViewById(R.id.second_bus_line_estimate_meters);
                holder.routeName = (TextView) view.findViewById(R.id.route);

                holder.firstIcon.setColorFilter(getResources().getColor(R.color.color_primary));
                holder.secondIcon.setColorFilter(getResources().getColor(R.color.color_primary));
                holder.routeName.setTypeface(routeTypeface);

                view.setTag(holder);

            } else {
                holder = (EstimateViewHolder) view.getTag();
            }

            final String meters = getString(R.string.meters);
            final String routePrefix = getString(R.string.to_route);
            // getItem is non-null here because getView is only asked for positions below getCount,
            // which is 0 when the list is null.
            final BusEstimation estimate = (BusEstimation) getItem(i);

            holder.lineNumber.setText(estimate.getLineNumber());
            holder.routeName.setText(routePrefix+" "+estimate.getRoute());

            // Un tiempo negativo indica que no hay estimación disponible.
            if(estimate.getFirstArrival().getSeconds() >= 0){
                // Integer division drops partial minutes; for example, 125 seconds shows as "2
                // min".
                holder.firstMinutes.setText(String.valueOf(estimate.getFirstArrival().getSeconds() /  60)+" min");
                // The meters string resource is appended directly, with no separator added here.
                holder.firstMeters.setText(String.valueOf(estimate.getFirstArrival().getMeters())+meters);
            } else {
                holder.firstMinutes.setText("-");
                holder.firstMeters.setText("-");
            }

            // The second arrival is handled on its own, so a row can show minutes for the first
            // bus and dashes for the second.
            if(estimate.getSecondArrival().getSeconds() >= 0){
                holder.secondMinutes.setText(String.valueOf(estimate.getSecondArrival().getSeconds() /  60)+" min");
                holder.secondMeters.setText(String.valueOf(estimate.getSecondArrival().getMeters())+meters);
            } else {
                holder.secondMinutes.setText("-");
                holder.secondMeters.setText("-");
            }

            return view;
        }

        /**
         * Caches the row's child views in the view tag so that recycled rows skip findViewById.
         */
        private class EstimateViewHolder {

            ImageView firstIcon;
            ImageView secondIcon;
            TextView lineNumber;
            TextView firstMinutes;
            TextView firstMeters;
            TextView secondMinutes;
            TextView secondMeters;
            TextView routeName;
        }
    }
}
