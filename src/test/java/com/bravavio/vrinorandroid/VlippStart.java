/*
 * Runs the app for inspection rather than testing it. It starts the servers and prints their
 * addresses, builds MainActivity, and waits until the feeds are loaded and the splash has slid
 * away. It then prints the rows of the current channel page, the left menu and the number of
 * channel images in the right menu. Finally it draws the window into a bitmap and writes a PNG to
 * the path in the vlipp.screenshot property, or target/vlipp-start.png by default. Native graphics
 * mode makes Robolectric draw real pixels for that screenshot, and the only check is waitUntil's
 * timeout.
 */
package com.bravavio.vrinorandroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start command (README), not one of the suite's tests: starts the stand-in servers, points the
 * app at them, starts it as Android would (VlippApplication, then MainActivity), waits until the
 * feeds are loaded, prints what the screen shows and saves a screenshot of the window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VlippStart {

    @Test
    public void start() throws Exception {
        Vlipp.startServers();
        System.out.println("portal stand-in: " + Vlipp.portal.getUrl() + ", Parse stand-in: " + Vlipp.parse.getUrl());
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.mainview_content_channel_pager);
        final View splash = activity.findViewById(R.id.mainview_content_wrapper_video_view);
        // The activity exists before this wait, so the wait below also covers the screen catching
        // up with the loaded feeds.
        Vlipp.loadFeeds();
        Vlipp.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // A translation above 0 that equals the height means the splash has moved fully
                // down, not that a zero-height view is still at 0.
                return pager.getAdapter().getCount() > 0 && splash.getTranslationY() > 0 && splash.getTranslationY() == splash.getHeight();
            }
        });

        // The fragment's view holds the page's list; the page number is printed counting from 1.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        System.out.println("channel page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount() + ":");
        print(Vlipp.rows((ListView) page.getView().findViewById(R.id.mainview_channel_view_list_view)));
        System.out.println("left menu:");
        print(Vlipp.rows((ListView) activity.findViewById(R.id.leftburger_main_listview)));
        GridView channels = (GridView) activity.findViewById(R.id.right_burger_gridview);
        System.out.println("right menu: " + channels.getAdapter().getCount() + " channel images");

        View window = activity.getWindow().getDecorView();
        // The bitmap has the decor view's size, so it captures the whole window, including the
        // splash area.
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        String file = System.getProperty("vlipp.screenshot", "target/vlipp-start.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality of 100 has no effect.
        screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + file);
    }

    private static void print(java.util.List<String> rows) {
        for (String row : rows) {
            System.out.println("  " + row);
        }
    }
}
