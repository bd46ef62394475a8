/*
 * Robolectric tests of ClassTimeTableActivity. The tests use the local SQLite timetable table and
 * a local HttpServer, which the app reaches through the JVM proxy properties. Each test starts
 * offline, stores rows through DBController, and opens the screen. It then checks the listed rows
 * with AppLauncher.row, along with toasts, dialogs and the weekdays left in the table. Sync tests
 * switch online only after the screen is open, so opening itself never reaches the server.
 */
package com.melvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvovio.Activity.ClassTimeTableActivity;
import com.melvovio.Database.DBController;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ClassTimeTableActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void goOffline() {
        // A null active network makes the device look offline, so opening the screen only shows
        // the connection toast.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @After
    public void clearProxy() {
        // The proxy properties are JVM-wide, so they are cleared to keep a later test from
        // reaching a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void store(String day, String teacher) {
        String[] p = new String[8];
        // Each period gets its number, so store("MONDAY", "Ann") gives P1 "Ann1~Subject1" through
        // P8 "Ann8~Subject8".
        for (int i = 0; i < 8; i++) p[i] = teacher + (i + 1) + "~Subject" + (i + 1);
        DBController controller = new DBController(context);
        controller.InsertTimetableMaster(day, p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7]);
        controller.close();
    }

    private static int rows(ClassTimeTableActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    private String storedDays() {
        StringBuilder days = new StringBuilder();
        // Days come back in cursor order, each followed by a space, as in "MONDAY TUESDAY "; the
        // cursor is closed by try-with-resources.
        try (Cursor stored = new DBController(context).getReadableDatabase().rawQuery("SELECT Weekday FROM TableTimetableMaster", null)) {
            while (stored.moveToNext()) days.append(stored.getString(0)).append(' ');
        }
        return days.toString();
    }

    private static HttpServer server(StringBuilder asked, String answer) throws Exception {
        // Port 0 lets the system pick a free port, which the tests read back from getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/Apps/ParentApp.asmx/ParentAppTimeTable", exchange -> {
            // Records the raw form body so a test can compare it exactly; every request is
            // answered with answer and status 200.
            asked.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    @Test
    public void openingListsMondaysEightPeriods() {
        store("MONDAY", "Ann");
        store("TUESDAY", "Bob");
        ClassTimeTableActivity activity = Robolectric.setupActivity(ClassTimeTableActivity.class);

        // Tuesday is also stored, but opening lists only Monday's eight periods.
        assertEquals(8, rows(activity));
        assertEquals("1st Period | Teacher : Ann1 | Subject : Subject1", AppLauncher.row(activity, 0));
        assertEquals("8th Period | Teacher : Ann8 | Subject : Subject8", AppLauncher.row(activity, 7));
    }

    @Test
    public void openingWithEmptyTableShowsInfoDialog() {
        // Empties the table so that opening finds no rows.
        new DBController(context).DeleteClasstimetables(0);
        Robolectric.setupActivity(ClassTimeTableActivity.class);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.pop_info), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("couldn't find Timetable"));
    }

    @Test
    public void pickingADayListsItsPeriodsAndThePromptKeepsTheList() {
        store("MONDAY", "Ann");
        store("TUESDAY", "Bob");
        ClassTimeTableActivity activity = Robolectric.setupActivity(ClassTimeTableActivity.class);
        Spinner days = activity.findViewById(R.id.week_days);

        // Index 2 is TUESDAY; index 0 is the prompt entry, and choosing it below leaves Tuesday's
        // rows in place.
        days.setSelection(2);
        AppLauncher.idle();
        assertEquals("1st Period | Teacher : Bob1 | Subject : Subject1", AppLauncher.row(activity, 0));

        days.setSelection(0);
        AppLauncher.idle();
        assertEquals("1st Period | Teacher : Bob1 | Subject : Subject1", AppLauncher.row(activity, 0));
    }

    @Test
    public void backClosesTheScreen() {
        ClassTimeTableActivity activity = Robolectric.setupActivity(ClassTimeTableActivity.class);
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineSaysCheckYourConnectionOnOpeningAndOnSync() {
        ClassTimeTableActivity activity = Robolectric.setupActivity(ClassTimeTableActivity.class);
        // One toast on opening and one more on the sync click make the count of 2.
        assertEquals("Please Check your Internet Connection", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.sync).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Please Check your Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncStoresTheServersDaysForTheAskedSchoolAndSection() throws Exception {
        store("MONDAY", "Old");
        ClassTimeTableActivity activity = Robolectric.setupActivity(ClassTimeTableActivity.class);
        StringBuilder asked = new StringBuilder();
        HttpServer server = server(asked, "[{\"Weekday\":\"MONDAY\",\"P1\":\"Ann~Maths\",\"P2\":\"a~b\",\"P3\":\"a~b\",\"P4\":\"a~b\","
                + "\"P5\":\"a~b\",\"P6\":\"a~b\",\"P7\":\"a~b\",\"P8\":\"a~b\"},{\"Weekday\":\"TUESDAY\",\"P1\":\"Bob~Art\","
                + "\"P2\":\"a~b\",\"P3\":\"a~b\",\"P4\":\"a~b\",\"P5\":\"a~b\",\"P6\":\"a~b\",\"P7\":\"a~b\",\"P8\":\"a~b\"}]");
        try {
            // The port comes from the server, and requests reach it through the proxy set here.
            AppLauncher.goOnline("SCH1", "SEC7", "localhost", String.valueOf(server.getAddress().getPort()));
            activity.findViewById(R.id.sync).performClick();
            AppLauncher.idle();
        } finally {
            // Stopping the server in finally keeps a failed click from leaving it running.
            server.stop(0);
        }

        // The body starts with an ampersand and gives the section before the school code.
        assertEquals("&SectionId=SEC7&SchoolCode=SCH1", asked.toString());
        // The old Monday row is gone: only the server's two days remain, in the order the server
        // sent them.
        assertEquals("MONDAY TUESDAY ", storedDays());
        assertEquals("1st Period | Teacher : Ann | Subject : Maths", AppLauncher.row(activity, 0));
        ((Spinner) activity.findViewById(R.id.week_days)).setSelection(2);
        AppLauncher.idle();
        assertEquals("1st Period | Teacher : Bob | Subject : Art", AppLauncher.row(activity, 0));
    }

    @Test
    public void syncFailureSaysTryAgainClosesProgressAndKeepsTheStoredTimetable() throws Exception {
        store("MONDAY", "Ann");
        ClassTimeTableActivity activity = Robolectric.setupActivity(ClassTimeTableActivity.class);
        int closedPort;
        // The socket is closed again at once, so connecting to this port is refused; the second
        // port answers 200 with a body that is not JSON.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        HttpServer server = server(new StringBuilder(), "Service unavailable");
        try {
            for (int port : new int[]{closedPort, server.getAddress().getPort()}) {
                // Clears earlier toasts, so the latest toast checked belongs to this round.
                ShadowToast.reset();
                AppLauncher.goOnline("SCH1", "SEC7", "localhost", String.valueOf(port));
                activity.findViewById(R.id.sync).performClick();
                AppLauncher.idle();
                assertEquals("Please try again!!", ShadowToast.getTextOfLatestToast());
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
                // After either failure, only the stored Monday row remains.
                assertEquals("MONDAY ", storedDays());
            }
        } finally {
            server.stop(0);
        }
    }
}
