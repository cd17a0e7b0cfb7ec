/*
 * Launches the main activity with no stored data version and checks that the splash loads the
 * bundled data, stores version 5 and then leads to the lines screen. A second launch in the same
 * test skips the splash. An older stored version shows the splash marked as an update. The
 * activity's start and stop must also appear in the analytics log.
 */
package com.alnoria.android.buscordoba.ui;

import static com.alnoria.android.buscordoba.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.widget.Button;
import android.widget.TextView;

import com.alnoria.android.buscordoba.R;
import com.alnoria.android.buscordoba.database.BusCordobaContract;
import com.alnoria.android.buscordoba.ui.activities.MainActivity;
import com.alnoria.android.buscordoba.ui.fragments.BusLinesFragment;
import com.alnoria.android.buscordoba.ui.fragments.SplashFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void firstStartLoadsTheDataBehindTheSplashThenLaterStartsSkipIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        SplashFragment splash = (SplashFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // No "database_version" has been stored before this launch, so the splash is shown as a
        // first load, not an update.
        assertFalse(splash.getArguments().getBoolean("isUpdate"));
        Button continueButton = (Button) activity.findViewById(R.id.btn_continuar);
        TextView loadingText = (TextView) activity.findViewById(R.id.text_loading);

        // Loading runs in the background, and the continue button is enabled only when it ends.
        idleUntil(continueButton::isEnabled);
        assertEquals(activity.getString(R.string.loaded_data), loadingText.getText().toString());
        assertEquals(5, activity.getSharedPreferences("preferencias", Context.MODE_PRIVATE)
                .getInt("database_version", 0));
        Cursor stops = activity.getContentResolver().query(BusCordobaContract.BusStops.contentUri,
                null, null, null, null);
        // The bundled data holds 15 stops.
        assertEquals(15, stops.getCount());
        stops.close();

        continueButton.performClick();
        assertNotNull(activity.findViewById(R.id.drawer_layout));
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof BusLinesFragment);
        // The start is logged before any stop, and the stop entry appears only after the
        // controller pauses and stops the activity.
        assertTrue(logged("activityStart MainActivity"));
        assertFalse(logged("activityStop MainActivity"));
        controller.pause().stop();
        assertTrue(logged("activityStop MainActivity"));

        // Version 5 is now stored, so this launch shows no continue button and goes straight to
        // the lines fragment.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(second.findViewById(R.id.btn_continuar));
        idleUntil(() -> second.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof BusLinesFragment);
    }

    @Test
    public void anOlderStoredVersionShowsTheSplashAsAnUpdate() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // A stored version of 4, below the current 5, makes the splash run as an update.
        context.getSharedPreferences("preferencias", Context.MODE_PRIVATE).edit()
                .putInt("database_version", 4).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SplashFragment splash = (SplashFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        assertTrue(splash.getArguments().getBoolean("isUpdate"));
        idleUntil(() -> activity.findViewById(R.id.btn_continuar).isEnabled());
    }

    /**
     * Matches the whole message, not a prefix, among the entries logged under the "EasyTracker"
     * tag.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("EasyTracker").stream().anyMatch(log -> log.msg.equals(message));
    }
}
