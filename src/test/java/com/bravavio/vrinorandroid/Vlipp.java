package com.bravavio.vrinorandroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavio.vrinorandroid.model.VLModel;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.ParseServer;
import standin.PortalServer;

/** Test helpers: the stand-in servers the app is pointed at, waiting for it, and reading its lists as shown. */
public final class Vlipp {
    public static PortalServer portal;
    public static ParseServer parse;

    /** Starts the stand-ins (once) and points VLModel and VLUser at them, as the start command does. */
    public static synchronized void startServers() throws IOException {
        // Only the first call creates the servers; every later test shares them, along with
        // whatever state they hold.
        if (portal == null) {
            // Port 0 takes any free port; getUrl() gives the port it got.
            portal = new PortalServer(new File("stubs/portal"), 0);
            System.setProperty("vlipp.server.origin", portal.getUrl());
            System.setProperty("vlipp.server.cached", portal.getUrl());
            parse = new ParseServer();
            System.setProperty("vlipp.parse.server", parse.getUrl());
        }
    }

    /** Stops the portal stand-in, and starts it again at the same address. */
    public static void restartPortal(Runnable whileDown) throws IOException {
        int port = Integer.parseInt(portal.getUrl().replaceAll(".*:(\\d+)/", "$1"));
        portal.stop();
        // Runs while nothing listens on the port.
        whileDown.run();
        portal = new PortalServer(new File("stubs/portal"), port);
    }

    /** Starts the servers and waits until VLModel holds all seven feeds. */
    public static VLModel loadFeeds() throws Exception {
        startServers();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return VLModel.sharedSingleton().allLoaded();
            }
        });
        return VLModel.sharedSingleton();
    }

    /** Starts the app's main screen once the feeds are loaded. */
    public static MainActivity startApp() throws Exception {
        loadFeeds();
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** Runs the main looper (and the clock) until the condition holds; the app's threads run meanwhile. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of 50 ms, about 10 s of both real and looper time. The last check
        // fails the test on timeout.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            // idleFor moves the main looper's clock and runs the work that has become due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", condition.call());
    }

    /** Each row of a list as the user sees it: the texts of its visible views, "|" between them. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView builds a new row each time, so the views on screen are not
            // touched.
            View row = adapter.getView(i, null, list);
            StringBuilder text = new StringBuilder();
            texts(row, text);
            // substring(1) drops the leading '|'.
            rows.add(text.length() == 0 ? visibleChild(row) : text.substring(1));
        }
        return rows;
    }

    private static void texts(View view, StringBuilder text) {
        // A hidden view hides all its children too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append('|').append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    // a row without text: the id name of its visible part ("-" for none)
    private static String visibleChild(View row) {
        // Rows must be ViewGroups; any other view fails the cast.
        ViewGroup group = (ViewGroup) row;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                String name = row.getResources().getResourceEntryName(child.getId());
                // Keeps the part after the last '_', e.g. "cell_header" gives "header".
                return name.substring(name.lastIndexOf('_') + 1);
            }
        }
        return "-";
    }

    /** Taps the visible part of a row: the view that carries the row's click listener. */
    public static void tapRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        ViewGroup group = (ViewGroup) row;
        for (int i = 0; i < group.getChildCount(); i++) {
            // The first visible child with a click listener takes the tap. A row with none is
            // clicked itself.
            if (group.getChildAt(i).getVisibility() == View.VISIBLE && group.getChildAt(i).hasOnClickListeners()) {
                group.getChildAt(i).performClick();
                return;
            }
        }
        row.performClick();
    }
}
