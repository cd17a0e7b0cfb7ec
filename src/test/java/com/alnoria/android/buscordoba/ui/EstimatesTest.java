/*
 * Opens the estimates screen for a stop against a transit server that each test starts fresh, with
 * the JVM HTTP proxy pointing at it. The screen is read only once its loading indicator is gone.
 * The tests check the estimate rows and the lines panel, and that the sort chosen in the menu is
 * saved in preferences and used by the next screen. They also check that an unreachable service or
 * a SOAP fault reply shows the network-problems text.
 */
package com.alnoria.android.buscordoba.ui;

import static com.alnoria.android.buscordoba.TestSupport.idleUntil;
import static com.alnoria.android.buscordoba.TestSupport.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnoria.android.buscordoba.R;
import com.alnoria.android.buscordoba.TestSupport;
import com.alnoria.android.buscordoba.ui.activities.BusLinesEstimatedTimeActivity;
import com.alnoria.android.buscordoba.ui.fragments.BusLinesEstimatedTimeFragment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import transit.TransitServer;

@RunWith(RobolectricTestRunner.class)
public class EstimatesTest {

    /**
     * Each test uses a new server, started before it and stopped after it, so stopping it inside
     * one test does not affect the others.
     */
    private TransitServer server;

    @Before
    public void startTransitServer() throws Exception {
        server = TestSupport.startTransitServer();
    }

    @After
    public void stopTransitServer() {
        TestSupport.stopTransitServer(server);
    }

    /**
     * Passes the stop number and its name as intent extras and runs the activity through setup. It
     * then waits until the loading view inside the estimates frame is GONE, because the rows are
     * filled by background work.
     */
    private static BusLinesEstimatedTimeActivity open(int stop, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusLinesEstimatedTimeActivity.class)
                .putExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStop", stop)
                .putExtra("com.alnoria.tus.fragments.BusLinesEstimatedTime.BusStopName", name);
        BusLinesEstimatedTimeActivity activity = Robolectric.buildActivity(BusLinesEstimatedTimeActivity.class, intent)
                .setup().get();
        idleUntil(() -> activity.findViewById(R.id.estimates_frame).findViewById(R.id.loadingList)
                .getVisibility() == View.GONE);
        return activity;
    }

    /**
     * The search is scoped to the estimates frame because the information frame holds a list of
     * its own.
     */
    private static ListView estimates(BusLinesEstimatedTimeActivity activity) {
        return (ListView) activity.findViewById(R.id.estimates_frame).findViewById(android.R.id.list);
    }

    /**
     * Returns null while the empty view is hidden, so callers can wait for a message to appear and
     * then read it.
     */
    private static String emptyText(BusLinesEstimatedTimeActivity activity) {
        TextView empty = (TextView) activity.findViewById(R.id.estimates_frame).findViewById(R.id.empty_view);
        return empty.getVisibility() == View.VISIBLE ? empty.getText().toString() : null;
    }

    @Test
    public void aStopsEstimatesAreListedByTimeThenByLineAsTheMenuChoiceKeeps() {
        BusLinesEstimatedTimeActivity activity = open(101, "Plaza de las Tendillas");
        assertEquals("Parada 101", activity.getSupportActionBar().getTitle());
        assertEquals("Plaza de las Tendillas", activity.getSupportActionBar().getSubtitle());
        ListView list = estimates(activity);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(List.of("2", "2 min", "450 m", "-", "-", "Hacia Campo de la Verdad"), rowTexts(list, 0));
        assertEquals(List.of("1", "4 min", "900 m", "15 min", "3100 m", "Hacia Poniente"), rowTexts(list, 1));
        assertEquals("3", rowTexts(list, 2).get(0));

        // The lines panel is a sticky-header list. rowTexts needs an AbsListView, so it is given
        // the wrapped list. Row 0 carries its section header "Líneas urbanas", while row 2 shares
        // that section and shows none.
        StickyListHeadersListView lines = (StickyListHeadersListView) activity.findViewById(R.id.information_frame)
                .findViewById(R.id.list);
        // The lines panel loads separately from the estimates, so it gets its own wait.
        idleUntil(() -> lines.getAdapter().getCount() == 3);
        assertEquals(List.of("1", "Levante - Poniente", "Líneas urbanas"), rowTexts(lines.getWrappedList(), 0));
        assertEquals(List.of("3", "Estación - Mezquita"), rowTexts(lines.getWrappedList(), 2));

        shadowOf(activity).clickMenuItem(R.id.sort_by_lines);
        idleUntil(() -> "1".equals(rowTexts(list, 0).get(0)));
        assertEquals("2", rowTexts(list, 1).get(0));
        assertEquals("3", rowTexts(list, 2).get(0));
        // The default 2 differs from the expected 1, so the assertion passes only if the menu
        // choice was actually written under "sort_estimates_by".
        assertEquals(1, activity.getSharedPreferences("preferencias", Context.MODE_PRIVATE)
                .getInt("sort_estimates_by", 2));

        BusLinesEstimatedTimeActivity again = open(101, "Plaza de las Tendillas");
        assertEquals("1", rowTexts(estimates(again), 0).get(0));
        shadowOf(again).clickMenuItem(R.id.sort_by_time);
        idleUntil(() -> "2".equals(rowTexts(estimates(again), 0).get(0)));
    }

    @Test
    public void aStopWithoutVehiclesSaysThereIsNoEstimate() {
        BusLinesEstimatedTimeActivity activity = open(115, "Poniente");
        // Stop 115 gets a reply with no vehicles, which must show the no-estimate text rather than
        // the network one.
        assertEquals(activity.getString(R.string.no_estimate_available), emptyText(activity));
    }

    @Test
    public void aServiceThatDoesNotAnswerShowsNetworkProblemsOnRefreshAndReachesAnalytics() {
        BusLinesEstimatedTimeActivity activity = open(102, "Ronda de los Tejares");
        assertEquals(2, estimates(activity).getAdapter().getCount());

        // The proxy properties still point at the stopped server's port, so the refresh's request
        // cannot connect.
        server.stop();
        BusLinesEstimatedTimeFragment fragment = (BusLinesEstimatedTimeFragment) activity
                .getSupportFragmentManager().findFragmentById(R.id.estimates_frame);
        // onRefresh is called directly on the fragment, just as a pull-to-refresh would trigger
        // it.
        fragment.onRefresh();
        idleUntil(() -> emptyText(activity) != null);
        assertEquals(activity.getString(R.string.network_problems), emptyText(activity));
        // After the failure the earlier two rows are cleared instead of kept on screen.
        assertEquals(0, estimates(activity).getAdapter().getCount());
        // The failure must also be reported through the analytics logger, which logs under the
        // "EasyTracker" tag as a "send" message mentioning "exception".
        assertTrue(ShadowLog.getLogsForTag("EasyTracker").stream().anyMatch(log -> log.msg.startsWith("send")
                && log.msg.contains("exception")));
    }

    @Test
    public void aFaultInTheServicesReplyShowsNetworkProblems() throws Exception {
        HttpServer faulty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets the same SOAP Fault envelope with HTTP status 200, so the error comes
        // only from the reply body, not from the status code.
        faulty.createContext("/", exchange -> {
            byte[] reply = ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault>"
                    + "<faultcode>s:Server</faultcode><faultstring>Nodo no disponible</faultstring>"
                    + "</s:Fault></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        faulty.start();
        // Only the port is changed, because the proxy host set before the test still applies. The
        // after-test step clears both properties.
        System.setProperty("http.proxyPort", String.valueOf(faulty.getAddress().getPort()));
        try {
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_problems),
                    emptyText(open(101, "Plaza de las Tendillas")));
        } finally {
            faulty.stop(0);
        }
    }
}
