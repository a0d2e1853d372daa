/*
 * These Robolectric tests tap songs and banners on the channel pages from ChannelPagesTest and
 * check the result. A song that cannot play gives a toast message. A playable one counts a hit on
 * the test portal and starts the 360 player with the song as a parcelable extra. A banner starts
 * the web view, which loads its URL. Taps run the main looper idle so posted work happens before
 * the asserts.
 */
package com.bravavio.vrinorandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.bravavio.library.MTThreesixtyActivity;
import com.bravavio.library.song.MTSong;
import com.bravavio.vrinorandroid.helpers.VLWebViewActivity;
import com.bravavio.vrinorandroid.model.VLModel;
import com.bravavio.vrinorandroid.model.objects.VLSong;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PlaySongTest {
    private MainActivity mActivity;

    @Before
    public void start() throws Exception {
        mActivity = Vlipp.startApp();
    }

    /**
     * The row is found by its text, and the looper is idled so the toast or the activity start the
     * tap posts has happened.
     */
    private void tapSong(ListView page, String row) {
        List<String> rows = Vlipp.rows(page);
        Vlipp.tapRow(page, rows.indexOf(row));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void songsThatCantPlayGiveTheirMessage() {
        ListView jazz = ChannelPagesTest.channelPage(mActivity, 2);
        // "Soundcheck" on channel 2 is expected to give the no-connection message.
        tapSong(jazz, "Soundcheck|Nina Keys|Share");
        assertEquals("No connection to the video server", ShadowToast.getTextOfLatestToast());

        ListView home = ChannelPagesTest.channelPage(mActivity, 0);
        // Row 3 of the home page is the "Coming Soon" countdown. It is tapped by index because its
        // text changes with the time.
        Vlipp.tapRow(home, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This live stream has not started yet", ShadowToast.getTextOfLatestToast());

        tapSong(ChannelPagesTest.channelPage(mActivity, 1), "Last Summer|The Amps|ended|Share");
        assertEquals("This live stream has ended, it will be available on demand", ShadowToast.getTextOfLatestToast());
        // Built by hand as a live stream whose window has passed. It is expected to get the
        // shorter "has ended" message, without the on-demand promise the feed's "Last Summer"
        // gets.
        VLSong noVod = new VLSong();
        noVod.live = "LIVE";
        noVod.livedate = "2020-06-01 20:00:00 +0000";
        noVod.livedateend = "2020-06-01 23:00:00 +0000";
        noVod.videourl = Vlipp.portal.getUrl() + "videos/song409";
        VLModel.pushBravavioViewController(mActivity, noVod);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This live stream has ended", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity has not been called yet in this test, so null means none of the
        // four taps started a screen.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void aGoodSongCountsAHitAndStartsThePlayerWithItsSong() throws Exception {
        // The hit count is read before the tap, and the wait ends once it has risen by exactly
        // one.
        final int hits = Vlipp.portal.getHits(407);
        tapSong(ChannelPagesTest.channelPage(mActivity, 2), "Front Row|Nina Keys|Share");

        Vlipp.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Vlipp.portal.getHits(407) == hits + 1;
            }
        });
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(MTThreesixtyActivity.class.getName(), intent.getComponent().getClassName());
        // The player gets the song as a parcelable extra under this key.
        MTSong song = intent.getParcelableExtra("com.bravavio.library.song");
        assertEquals(3, song.getCameraCount());
        assertEquals(Vlipp.portal.getUrl() + "videos/song407", song.getVideoURL());
        assertTrue(song.getVOD());
        assertFalse(song.getLIVE());
        // its feed gives it no footprint on the video
        assertEquals(0, song.getFootprint());
    }

    @Test
    public void bannerOpensTheWebViewWhichLoadsItsUrl() {
        ListView rock = ChannelPagesTest.channelPage(mActivity, 1);
        // Row 1 of channel 1 is its first banner, which opens the web view with
        // "about.html?banner=1".
        Vlipp.tapRow(rock, 1);

        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(VLWebViewActivity.class.getName(), intent.getComponent().getClassName());
        VLWebViewActivity web = Robolectric.buildActivity(VLWebViewActivity.class, intent).setup().get();
        // The WebView is taken as the first child of the activity's content view.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Vlipp.portal.getUrl() + "about.html?banner=1", shadowOf(webView).getLastLoadedUrl());
    }
}
