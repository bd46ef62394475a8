/*
 * Robolectric helpers shared with ClassTimeTableActivityTest, plus one test that runs the app
 * against a chosen server. goOnline stores the school and section, fakes a connected network,
 * sends HTTP through the given proxy and makes AsyncTask work run inline. start then opens the
 * launcher activity, selects the day given by the day property in the week_days spinner, and
 * prints each listed row through row. idle lets posted main-thread work finish and is called after
 * each step that changes the screen.
 */
package com.melvovio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/**
 * Starts the app on Robolectric, its host here, as a signed-in parent's device would:
 * mvn -q test -Dtest=AppLauncher -Dschool=SCH001 -Dsection=SEC1 -Dday=TUESDAY -Dserver=localhost:8085
 * and prints the rows that the timetable screen lists for the picked day.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    static void idle() {
        // Advances the paused main looper by 100 ms, so posted messages and layout passes run
        // before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static String row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the row
        // is scrolled into view and laid out first.
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Joins the three texts, for example "1st Period | Teacher : Ann1 | Subject : Subject1".
        return ((TextView) holder.itemView.findViewById(R.id.period)).getText() + " | "
                + ((TextView) holder.itemView.findViewById(R.id.teacher)).getText() + " | "
                + ((TextView) holder.itemView.findViewById(R.id.subject)).getText();
    }

    static void goOnline(String school, String section, String proxyHost, String proxyPort) {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes the value at once, so the screen finds the school and section when it
        // reads them.
        context.getSharedPreferences("SchoolCode", Context.MODE_PRIVATE).edit().putString("SchoolCode", school).commit();
        context.getSharedPreferences("SEC_ID", Context.MODE_PRIVATE).edit().putString("SEC_ID", section).commit();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        System.setProperty("http.proxyHost", proxyHost);
        System.setProperty("http.proxyPort", proxyPort);
        // Runnable::run makes each AsyncTask's background work run on the calling thread, so a
        // sync has finished by the time the click and idle return.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void start() throws Exception {
        // The value must contain a colon; "localhost:8085" splits into host "localhost" and port
        // "8085".
        String[] server = System.getProperty("server", "localhost:8085").split(":");
        goOnline(System.getProperty("school"), System.getProperty("section"), server[0], server[1]);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Starts whatever activity the manifest marks as the launcher, found by its class name.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        idle();

        Spinner days = activity.findViewById(R.id.week_days);
        String day = System.getProperty("day", "MONDAY");
        // Every matching entry is selected in turn, so the last match wins; if none matches, the
        // spinner keeps its current selection.
        for (int i = 0; i < days.getCount(); i++) {
            if (days.getItemAtPosition(i).toString().equals(day)) days.setSelection(i);
        }
        idle();

        RecyclerView.Adapter<?> shown = ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
        System.out.println("Timetable shown for " + days.getSelectedItem() + ":");
        // Each row is printed only if the screen has set an adapter.
        for (int i = 0; shown != null && i < shown.getItemCount(); i++) System.out.println(row(activity, i));
    }
}
