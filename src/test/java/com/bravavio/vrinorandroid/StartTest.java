/*
 * One end-to-end test of loading the feeds at start. It starts the servers but does not wait for
 * the feeds, builds MainActivity, and keeps the first pager and menu adapters. It then forces a
 * reload and waits until the pager holds a new adapter and the model is fully loaded. Next it
 * checks the rebuilt pager, indicator and menus, the feed files saved to the files folder, an
 * image in the loader's disk cache, and the splash sliding down exactly once. Last, with the
 * portal server stopped, a newly built VLModel must read the same data from the saved files.
 */
package com.bravavio.vrinorandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bravavio.vrinorandroid.model.VLModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void feedsAreFetchedSavedAndReadBackWhenTheServerIsDown() throws Exception {
        // Unlike loadFeeds, this does not wait, so the screen is first built from whatever the
        // model holds then.
        Vlipp.startServers();
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.mainview_content_channel_pager);
        final PagerAdapter firstAdapter = pager.getAdapter();
        ListView leftMenu = (ListView) activity.findViewById(R.id.leftburger_main_listview);
        Object firstMenuAdapter = leftMenu.getAdapter();

        // The wait ends only when both the pager's adapter has changed and the model reports every
        // feed loaded.
        VLModel.sharedSingleton().loadJSONs(true);
        Vlipp.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != firstAdapter && VLModel.sharedSingleton().allLoaded();
            }
        });

        // the data-change broadcast reloaded the pager, its indicator and the menus
        assertEquals(3, pager.getAdapter().getCount());
        // assertNotSame requires a new menu adapter, not the old one refreshed.
        assertNotSame(firstMenuAdapter, leftMenu.getAdapter());
        // The indicator's first child holds one icon view per page, so its count matches the three
        // pages.
        assertEquals(3, ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.mainview_content_channel_pager_indicator)).getChildAt(0)).getChildCount());
        assertTrue(Vlipp.rows(leftMenu).contains("Festivals"));
        String[] feeds = { "songsvrinor.json", "eventsvrinor.json", "channelsvrinor.json", "linksvrinor.json",
                "categories.json", "bannersvrinor.json", "imagesvrinor.json" };
        for (String feed : feeds) {
            // File.length() is 0 for a missing file too, so an empty or unsaved feed fails, with
            // its name as the message.
            assertTrue(feed, new File(activity.getFilesDir(), feed).length() > 0);
        }

        // the preload images stay in the image loader's cache
        Vlipp.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // findInCache gives null until the image loader has written that URL to its disk
                // cache.
                return DiskCacheUtils.findInCache(Vlipp.portal.getUrl() + "images/photo1.png", ImageLoader.getInstance().getDiskCache()) != null;
            }
        });

        // the splash wrapper slides down out of sight once everything is loaded
        final View splash = activity.findViewById(R.id.mainview_content_wrapper_video_view);
        Vlipp.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Requiring a translation above 0 rules out a view of height 0, whose translation
                // of 0 would already equal its height.
                return splash.getTranslationY() > 0 && splash.getTranslationY() == splash.getHeight();
            }
        });
        // then nothing slides it again
        splash.setTranslationY(0);
        // The real sleep lets background threads run, and idleFor moves the looper's clock 1.5 s
        // ahead, so any slide still posted would have moved the splash again.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0f, splash.getTranslationY(), 0f);

        // a later start with the server down reads the saved feeds
        Vlipp.restartPortal(new Runnable() {
            public void run() {
                // A new VLModel, not the shared one, has to build its data while restartPortal has
                // the portal stopped, so it can only read the saved files.
                VLModel offline = ReflectionHelpers.callConstructor(VLModel.class);
                assertTrue(offline.allLoaded());
                assertEquals("Rock", offline.getChannel(201).title);
                // Channel 143 has eight songs in all, counting both the new and the live lists.
                assertEquals(8, offline.getSongsNewForChannel(143).size() + offline.getSongsLiveForChannel(143).size());
            }
        });
    }
}
