/*
 * Builds the routes of one line from content provider queries: first the route ids and names, then
 * the favorite stop ids, then each route's stops in id order, with each stop marked when it is a
 * favorite. Each route gets a color from the shuffled route_colors resource, so two routes in one
 * load never share an entry, and the colors can differ between loads. setRoutes caches the newest
 * list, delivers it while the loader is started and clears the list it replaces. Cancelled lists
 * and the cached list on reset are cleared the same way.
 */
package com.alnoria.android.buscordoba.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.alnoria.android.buscordoba.R;
import com.alnoria.android.buscordoba.database.BusCordobaContract;
import com.alnoria.android.buscordoba.map.route.BusRoute;
import com.alnoria.android.buscordoba.model.BusStop;
import com.alnoria.android.buscordoba.ui.activities.MapRoutesActivity;
import com.alnoria.android.buscordoba.ui.fragments.FavoriteBusStopsFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RouteListLoader extends AsyncTaskLoader<List<BusRoute>> {

    /**
     * Last list handed to setRoutes; it is cleared when a newer list replaces it or the loader is
     * reset.
     */
    List<BusRoute> routes;

    // Línea para la cual se obtendrán las rutas
    private int lineId;

    public RouteListLoader(Context context, int lineId) {
        super(context);
        this.lineId = lineId;
    }

    public List<BusRoute> queryRoutes() {
        List<BusRoute> resultRoutes = new ArrayList<>();
        // Shared write index for the two parallel arrays below.
        int i = 0;
        // Obtener las rutas que utilizan la línea especificada
        String[] columns = new String[]{"_id", "route_id", "route_name"};
        Cursor routeCursor = getContext().getContentResolver()
                .query(BusCordobaContract.Routes.buildUriForId(lineId), columns, null, null, null);

        // Both arrays are sized from the same cursor, so entry k of each describes the same row:
        // column 1 holds the route id and column 2 the name.
        int[] routesIds = new int[routeCursor.getCount()];
        String[] routesNames = new String[routeCursor.getCount()];

        if (routeCursor.moveToFirst()) {
            do {
                routesIds[i] = routeCursor.getInt(1);
                routesNames[i] = routeCursor.getString(2);
                i++;
            } while (routeCursor.moveToNext());
        }
        routeCursor.close();

        Cursor favoritesCursor = getContext().getContentResolver()
                .query(BusCordobaContract.FavoriteBusStops.contentUri,
                        FavoriteBusStopsFragment.FavoriteStopsColumns.PROJECTION,
                        null, null, "favorite_bus_stop ASC");

        // Holds column 1 of the favorites projection as boxed integers, so contains() below
        // matches stops by id.
        Set favoriteStops = new HashSet();
        if (favoritesCursor.moveToFirst()) {
            do {
                favoriteStops.add(favoritesCursor.getInt(1));
            } while (favoritesCursor.moveToNext());
        }
        favoritesCursor.close();

        // Copied into a list so it can be shuffled and consumed with remove(0). For example, [A,
        // B, C] shuffled to [C, A, B] gives the first route C and the second A.
        int[] routeColors = getContext().getResources().getIntArray(R.array.route_colors);
        List<Integer> colors = new ArrayList<>();
        // Copiar colores a una lista
        for (int color : routeColors) {
            colors.add(color);
        }
        // Desordenar la lista de colores
        Collections.shuffle(colors);

        // A route whose stop query returns no rows is skipped and uses no color. routesNames stays
        // aligned because it shares the index.
        for (int index = 0; index < routesIds.length; index++) {
            int routeId = routesIds[index];
            Cursor cursor = getContext().getContentResolver()
                    .query(BusCordobaContract.RoutesWithBusStops.buildUriForId(routeId),
                            MapRoutesActivity.RouteStopsQuery.PROJECTION, null, null,
                            "routes_with_bus_stops._id ASC");

            if (cursor.moveToFirst()) {
                // Almacenar todas las paradas de la ruta
                List<BusStop> stops = new ArrayList<>();
                do {
                    // Columns 1 to 4 of the stops projection are read as id, name, latitude and
                    // longitude.
                    int id = cursor.getInt(1);
                    String name = cursor.getString(2);
                    double latitude = cursor.getDouble(3);
                    double longitude = cursor.getDouble(4);
                    boolean isFavorite = favoriteStops.contains(id);
                    stops.add(new BusStop(id, name, latitude, longitude, isFavorite));
                } while (cursor.moveToNext());
                // Añadir esta ruta a la lista de rutas
                resultRoutes.add(new BusRoute(
                        routesNames[index], stops, colors.remove(0), getContext()));
            }
            // Runs whether or not the route had rows.
            cursor.close();
        }
        return resultRoutes;
    }

    /**
     * When the loader is reset, the incoming list is cleared and dropped. Otherwise the old list
     * is cleared only when it is not the same object, so the redelivery from onStartLoading keeps
     * it intact.
     */
    public void setRoutes(List<BusRoute> newRoutes) {
        if (isReset()) {
            // An async query came in while the loader is stopped
            newRoutes.clear();
            return;
        }
        List<BusRoute> oldRoutes = this.routes;
        this.routes = newRoutes;

        if (isStarted()) {
            super.deliverResult(newRoutes);
        }

        // At this point we can release the resources associated with 'oldRoutes'
        // if needed; now that the new result is delivered we know that it is no longer in use.
        if (oldRoutes != null && oldRoutes != newRoutes) {
            oldRoutes.clear();
        }
    }

    @Override
    public void deliverResult(List<BusRoute> busRoutes) {
        setRoutes(busRoutes);
    }

    @Override
    public List<BusRoute> loadInBackground() {
        return queryRoutes();
    }

    @Override
    public void onCanceled(List<BusRoute> busRoutes) {
        // A cancelled list is never delivered, so it is emptied here.
        clearRoutes(busRoutes);
    }

    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // Emptying the list and then nulling it makes the next onStartLoading force a new load.
        if (routes != null) {
            routes.clear();
        }
        if (routes != null) {
            routes = null;
        }
    }

    public void clearRoutes(List<BusRoute> busRoutes) {
        if (busRoutes != null) {
            busRoutes.clear();
        }
    }

    @Override
    protected void onStartLoading() {
        // The cached list is redelivered at once, before any reload finishes.
        if (routes != null) {
            setRoutes(routes);
        }
        // A reload runs when a change is pending or nothing is cached.
        if (takeContentChanged() || routes == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible
        cancelLoad();
    }
}
