/*
 * Robolectric tests of the share popup that a song row's share button opens on the channel page at
 * index 1. start() loads the feeds, logs out and waits until the logout holds, then builds a new
 * MainActivity, so each test begins logged out. share() opens the popup and returns its options
 * list. Tests tap rows with Vlipp.tapRow, read them back with Vlipp.rows, and check the toasts,
 * started intents, popup state and the favourites that Vlipp.parse keeps for a user.
 */
package com.bravavio.vrinorandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bravavio.vrinorandroid.model.VLUser;
import com.bravavio.vrinorandroid.views.VLAccountActivity;
import com.bravavio.vrinorandroid.views.VLChannelActivity;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ShareViewTest {
    /**
     * Replaced on each start(), so a test that calls start() again goes on with a new screen.
     */
    private MainActivity mActivity;

    @Before
    public void start() throws Exception {
        Vlipp.loadFeeds();
        VLUser.sharedSingleton().logout();
        // Building the activity only after the logged-out state is seen makes the options show the
        // logged-out menu; waitUntil fails with "timed out" after 200 rounds of 50 ms.
        Vlipp.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !VLUser.sharedSingleton().isLoggedIn();
            }
        });
        mActivity = Robolectric.setupActivity(MainActivity.class);
    }

    /** Taps the share button of "Opening Night" on the Rock page: the share view's list of options. */
    private ListView share() {
        ListView rock = ChannelPagesTest.channelPage(mActivity, 1);
        // Rows read as title, artist and button text joined by "|"; indexOf gives -1 if that song
        // is not on the page.
        int row = Vlipp.rows(rock).indexOf("Opening Night|The Amps|Share");
        // A fresh row view from getView carries the adapter's click listener, so clicking its
        // share button opens the popup without the row being laid out in the list.
        rock.getAdapter().getView(row, null, rock).findViewById(R.id.mainview_channel_view_cell_share_button).performClick();
        // popup() is the window just opened by the click, because it is the latest one the
        // application shadow recorded.
        return (ListView) popup().getContentView().findViewById(R.id.share_view_listview_shareoptions);
    }

    private static PopupWindow popup() {
        // After dismiss() this still returns the same window, which is how tests check isShowing()
        // is false.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static JsonArray serverFavourites(String user) {
        // A user without the field gives an empty array, so toString() yields "[]" rather than
        // failing.
        return Vlipp.parse.getUser(user).has("user_favorites") ? Vlipp.parse.getUser(user).getAsJsonArray("user_favorites") : new JsonArray();
    }

    /**
     * The first option switches between adding and removing the favourite, so its text shows when
     * a tap has taken effect.
     */
    private static void waitForFirstRow(final ListView options, final String row) throws Exception {
        Vlipp.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Vlipp.rows(options).get(0).equals(row);
            }
        });
    }

    @Test
    public void favouriteWhileLoggedOutAsksToLogIn() {
        ListView options = share();
        assertEquals(Arrays.asList("Add to favourites", "Go to channel", "Go to event", "Share"), Vlipp.rows(options));

        Vlipp.tapRow(options, 0);
        // Runs the tasks posted to the main looper, so the toast and the popup's dismissal have
        // happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please log in to keep your favourites", ShadowToast.getTextOfLatestToast());
        assertFalse(popup().isShowing());
        Intent login = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(VLAccountActivity.class.getName(), login.getComponent().getClassName());
        // getIntExtra falls back to 0, so the 2 must come from the intent itself.
        assertEquals(2, login.getIntExtra(VLAccountActivity.VLACCOUNT_EXTRA_TYPE, 0));
    }

    @Test
    public void aFavouriteOfTheLastUserIsGoneAfterTheLogOut() throws Exception {
        AccountTest.signUp("finn", "finn@example.com");
        // 401 is the nid of the song that share() opens, as the next test's "[401]" shows.
        VLUser.sharedSingleton().favoriteSongWithNID(401);
        Vlipp.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return VLUser.sharedSingleton().isFavoriteSongWithNID(401);
            }
        });
        // Logs out and rebuilds the screen, after which the song must again offer "Add to
        // favourites" and ask for a login.
        start();
        favouriteWhileLoggedOutAsksToLogIn();
    }

    @Test
    public void favouriteAndRemoveReachTheServerAndTheFavouritesPage() throws Exception {
        AccountTest.signUp("eve", "eve@example.com");
        ListView options = share();

        Vlipp.tapRow(options, 0);
        // Tapping row 0 while logged in turns it into "Remove from favourites" and sends nid 401
        // to the server.
        waitForFirstRow(options, "Remove from favourites");
        assertEquals("[401]", serverFavourites("eve").toString());

        VLUser.sharedSingleton().favoriteSongWithNID(403);
        // With EVENT_NID -100 the activity lists the user's favourites, as the rows asserted below
        // show.
        Intent intent = new Intent(mActivity, VLChannelActivity.class).putExtra(VLChannelActivity.EVENT_NID, -100);
        final ListView favourites = (ListView) Robolectric.buildActivity(VLChannelActivity.class, intent).setup().get()
                .findViewById(R.id.mainview_channel_view_list_view);
        // Favourites fill in after loading, so the test waits for the four rows: header, title and
        // the two songs.
        Vlipp.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Vlipp.rows(favourites).size() == 4;
            }
        });
        assertEquals(Arrays.asList("header", "Favourites", "Opening Night|The Amps|Share", "Blue Hour|Nina Keys|Share"), Vlipp.rows(favourites));

        Vlipp.tapRow(options, 0);
        waitForFirstRow(options, "Add to favourites");
        // Removing 401 leaves 403, which was added through VLUser, so the server keeps the other
        // favourite.
        Vlipp.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return serverFavourites("eve").toString().equals("[403]");
            }
        });
    }

    @Test
    public void shareOffersFacebookAndTwitterWithTheSongAndBack() {
        ListView options = share();
        // Row 3, "Share", replaces the same list's rows with the two share targets and "Back".
        Vlipp.tapRow(options, 3);
        assertEquals(Arrays.asList("Facebook", "Twitter", "Back"), Vlipp.rows(options));

        Vlipp.tapRow(options, 0);
        Intent facebook = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, facebook.getAction());
        assertEquals("com.facebook.katana", facebook.getPackage());
        // The shared text is "title - artist" of the song the popup was opened for.
        assertEquals("Opening Night - The Amps", facebook.getStringExtra(Intent.EXTRA_TEXT));
        Vlipp.tapRow(options, 1);
        Intent twitter = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.twitter.android", twitter.getPackage());
        assertEquals("Opening Night - The Amps", twitter.getStringExtra(Intent.EXTRA_TEXT));

        // "Back" brings the four options back, which row 3 reading "Share" again proves.
        Vlipp.tapRow(options, 2);
        assertEquals("Share", Vlipp.rows(options).get(3));
    }

    @Test
    public void aShareViewClosedByTheBackKeyNoLongerFollowsTheUser() {
        ListView options = share();
        Object adapter = options.getAdapter();
        popup().dismiss();

        // The action is the app's user data-change broadcast; idling the main looper delivers it.
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("com.bravavio.vlipp.user.datachange"));
        shadowOf(Looper.getMainLooper()).idle();
        // A share view still listening would have rebuilt the list and given it another adapter.
        assertSame(adapter, options.getAdapter());
    }

    @Test
    public void goToChannelAndGoToEventDoWhatTheySay() {
        ListView options = share();
        ((ViewPager) mActivity.findViewById(R.id.mainview_content_channel_pager)).setCurrentItem(0);
        // The pager was set to page 0 first, so landing on page 1, the page share() was opened
        // from, shows that "Go to channel" moved it.
        Vlipp.tapRow(options, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) mActivity.findViewById(R.id.mainview_content_channel_pager)).getCurrentItem());
        assertFalse(popup().isShowing());

        // The first popup is closed by now, so share() opens a new one; "Go to event" starts
        // VLChannelActivity for event 301.
        Vlipp.tapRow(share(), 2);
        Intent event = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(VLChannelActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(301, event.getIntExtra(VLChannelActivity.EVENT_NID, 0));
        assertFalse(popup().isShowing());
    }
}
