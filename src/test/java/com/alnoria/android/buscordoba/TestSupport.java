package com.alnoria.android.buscordoba;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alnoria.android.buscordoba.database.BusCordobaContract;
import com.nispok.snackbar.SnackbarManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import transit.TransitServer;

/** Helpers shared by the screen tests. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, letting loaders' background work finish. */
    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the transit server stand-in and points the JVM's HTTP proxy at it, as the app reaches it. */
    public static TransitServer startTransitServer() throws IOException {
        TransitServer server = new TransitServer(0, TransitServer.DATA);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    public static void stopTransitServer(TransitServer server) {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Marks the bundled data as loaded, as after a first start, so the launcher skips the splash. */
    public static void skipSplash(Context context) {
        context.getSharedPreferences("preferencias", Context.MODE_PRIVATE).edit()
                .putInt("database_version", 5).commit();
    }

    /** Clicks the action of the snackbar on show, as Undo. */
    public static void clickSnackbarAction() {
        shadowOf(Looper.getMainLooper()).idle();
        SnackbarManager.getCurrentSnackbar().findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stop numbers that are favourites. */
    public static List<Integer> favourites(Context context) {
        List<Integer> numbers = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                BusCordobaContract.FavoriteBusStops.contentUri, null, null, null, "favorite_bus_stop ASC");
        while (cursor.moveToNext()) {
            numbers.add(cursor.getInt(cursor.getColumnIndex("favorite_bus_stop")));
        }
        cursor.close();
        return numbers;
    }

    /** Makes the stop a favourite, as its star does. */
    public static void addFavourite(Context context, int number) {
        ContentValues values = new ContentValues();
        values.put("favorite_bus_stop", number);
        context.getContentResolver().insert(BusCordobaContract.FavoriteBusStops.contentUri, values);
    }

    /** The texts of a list's row, laid out whether or not it is on screen. */
    public static List<String> rowTexts(AbsListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list));
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
