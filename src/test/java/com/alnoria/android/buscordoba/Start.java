/*
 * Robolectric test that starts the transit server and builds MainActivity. It clicks through the
 * splash if one shows, waits for the main list to finish loading and prints the visible texts,
 * stopping the server in finally.
 */
package com.alnoria.android.buscordoba;

import static com.alnoria.android.buscordoba.TestSupport.idleUntil;
import static com.alnoria.android.buscordoba.TestSupport.texts;

import android.view.View;

import com.alnoria.android.buscordoba.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import transit.TransitServer;

/**
 * The README's start command: runs the launcher activity under Robolectric, with the transit
 * server stand-in running, and prints what its screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        TransitServer server = TestSupport.startTransitServer();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View continueButton = activity.findViewById(R.id.btn_continuar);
            // Only when that button is found does the test wait for it to be enabled, print the
            // screen and click through.
            if (continueButton != null) {
                idleUntil(continueButton::isEnabled);
                System.out.println("== First start: " + texts(activity.getWindow().getDecorView()));
                continueButton.performClick();
            }
            // Waits until loadingList exists and is GONE; the null check covers the time before
            // the main layout is set.
            idleUntil(() -> activity.findViewById(R.id.loadingList) != null
                    && activity.findViewById(R.id.loadingList).getVisibility() == View.GONE);
            System.out.println("== Main screen: " + texts(activity.getWindow().getDecorView()));
        } finally {
            // Stops the server even if a wait or a view lookup throws.
            TestSupport.stopTransitServer(server);
        }
    }
}
