/*
 * Loads the query's cursor off the main thread and, when asked, a second cursor of favorite stops,
 * handing both to the caller as one CursorPair. Both cursors register the same
 * ForceLoadContentObserver, so a change behind either one triggers a fresh load. Every delivery
 * passes through setResult, which caches the newest pair, passes it on while the loader is
 * started, and closes the cursors of the pair it replaces. Cancelled or reset pairs have their
 * cursors closed, and onStartLoading redelivers the cached pair before deciding whether to reload.
 */
package com.alnoria.android.buscordoba.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import com.alnoria.android.buscordoba.database.BusCordobaContract;
import com.alnoria.android.buscordoba.model.CursorPair;
import com.alnoria.android.buscordoba.ui.fragments.FavoriteBusStopsFragment;

public class BusStopCursorLoader extends AsyncTaskLoader<CursorPair> {

    /**
     * Last pair handed to setResult; its cursors stay open until a newer pair replaces it or the
     * loader is reset.
     */
    CursorPair result;
    /**
     * A change notification on either cursor marks the content as changed and forces a load if the
     * loader is started.
     */
    final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    Uri uri;
    String[] projection;
    String selection;
    String[] selectionArgs;
    String sortOrder;

    // Indica si se debe incluir los resultados para la lista de paradas favoritas
    boolean includeFavorites;

    public BusStopCursorLoader(Context context, Uri uri, String[] projection,
        String selection, String[] selectionArgs, String sortOrder, boolean includeFavorites) {
        super(context);

        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
        this.includeFavorites = includeFavorites;
    }

    public CursorPair queryCursors() {
        Cursor mainCursor = getContext().getContentResolver()
                .query(uri, projection, selection, selectionArgs, sortOrder);
        if (mainCursor != null) {
            // Ensure the cursor window is filled
            mainCursor.getCount();
            // Registered only after the count has run the query, so that changes under this uri
            // cause a reload.
            mainCursor.registerContentObserver(observer);
        }
        CursorPair pair = new CursorPair();
        pair.mainCursor = mainCursor;

        // favoritesCursor is left null when favorites are not requested or the query returns null,
        // so consumers must check it.
        if (includeFavorites) {
            Cursor favoriteCursor = getContext().getContentResolver()
                    .query(BusCordobaContract.FavoriteBusStops.contentUri,
                            FavoriteBusStopsFragment.FavoriteStopsColumns.PROJECTION,
                            null, null, "favorite_bus_stop ASC");
            // Ensure the cursor window is filled
            if (favoriteCursor != null) {
                favoriteCursor.getCount();
                favoriteCursor.registerContentObserver(observer);
                pair.favoritesCursor = favoriteCursor;
            }
        }
        return pair;
    }

    /**
     * If the loader is reset, the incoming cursors are closed and dropped. Otherwise the old
     * cursors are closed only when not reused by the new pair, so redelivering the cached pair
     * from onStartLoading closes nothing.
     */
    public void setResult(CursorPair result) {
        if (isReset()) {
            // An async query came in while the loader is stopped
            if (result.mainCursor != null) {
                result.mainCursor.close();
            }
            if (result.favoritesCursor != null) {
                result.favoritesCursor.close();
            }
            return;
        }
        CursorPair oldResult = this.result;
        this.result = result;

        if (isStarted()) {
            super.deliverResult(result);
        }

        // At this point we can release the resources associated with 'oldResult'
        // if needed; now that the new result is delivered we know that it is no longer in use.
        if (oldResult != null && oldResult.mainCursor != null && oldResult.mainCursor != result.mainCursor &&
                !oldResult.mainCursor.isClosed()) {
            oldResult.mainCursor.close();
        }
        if (oldResult != null && oldResult.favoritesCursor != null
                && oldResult.favoritesCursor != result.favoritesCursor &&
                !oldResult.favoritesCursor.isClosed()) {
            oldResult.favoritesCursor.close();
        }
    }

    @Override
    public void deliverResult(CursorPair pair) {
        // Background loads also arrive here, so caching and closing happen in one place.
        setResult(pair);
    }

    @Override
    public CursorPair loadInBackground() {
        return queryCursors();
    }

    @Override
    public void onCanceled(CursorPair pair) {
        // A cancelled pair is never delivered, so nothing else will close its cursors.
        closeCursors(pair);
    }

    @Override
    protected void onReset() {
        // Any running load is cancelled before the cached cursors are closed.
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        if (result != null && result.mainCursor != null && !result.mainCursor.isClosed()) {
            result.mainCursor.close();
        }
        if (result != null && result.favoritesCursor != null && !result.favoritesCursor.isClosed()) {
            result.favoritesCursor.close();
        }
        if (result != null) {
            result.mainCursor = null;
            result.favoritesCursor = null;
            // With result null, the next onStartLoading forces a new load.
            result = null;
        }
    }

    public void closeCursors(CursorPair pair) {
        if (pair != null && pair.mainCursor != null && !pair.mainCursor.isClosed()) {
            pair.mainCursor.close();
        }
        if (pair != null && pair.favoritesCursor != null && !pair.favoritesCursor.isClosed()) {
            pair.favoritesCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        // The cached pair is redelivered at once so the caller has data before any reload
        // finishes.
        if (result != null) {
            setResult(result);
        }
        // takeContentChanged also clears the flag the observer set while the loader was stopped.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible
        cancelLoad();
    }
}
