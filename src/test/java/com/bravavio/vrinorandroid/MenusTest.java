/*
 * These Robolectric tests cover the two drawers of the main screen. The left menu is checked for
 * its rows while logged out, and tapping a category, a link and a live stream is checked for the
 * screen each starts. The right menu's channel grid is checked to move the main pager, close the
 * drawers and finish open channel screens. settle steps a drawer's animation by hand until it
 * reaches the wanted state.
 */
package com.bravavio.vrinorandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.ListView;

import com.bravavio.library.MTThreesixtyActivity;
import com.bravavio.vrinorandroid.helpers.VLWebViewActivity;
import com.bravavio.vrinorandroid.views.VLChannelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    private MainActivity mActivity;

    @Before
    public void start() throws Exception {
        mActivity = Vlipp.startApp();
    }

    /** Steps the drawer's animation until it has settled open or closed. */
    static void settle(final DrawerLayout drawers, final int gravity, final boolean open) throws Exception {
        Vlipp.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                drawers.computeScroll();
                return drawers.isDrawerOpen(gravity) == open;
            }
        });
    }

    @Test
    public void leftMenuLoggedOutListsAccountCategoriesLiveStreamsAndLinksThatOpen() {
        ListView menu = (ListView) mActivity.findViewById(R.id.leftburger_main_listview);
        List<String> rows = Vlipp.rows(menu);

        // The first nine rows are fixed text. Row 9 is a countdown that depends on the time, and
        // the rest are links and the footer.
        assertEquals(Arrays.asList("header", "My account", "Log in", "Sign up", "Categories", "Festivals", "Concerts",
                "Live streams", "Live Tonight|live"), rows.subList(0, 9));
        assertTrue(rows.get(9), rows.get(9).matches("Coming Soon\\|\\d+d \\d+h"));
        assertEquals(Arrays.asList("Last Summer|ended", "Links", "About Vlipp", "Tickets", "footer"), rows.subList(10, rows.size()));

        Vlipp.tapRow(menu, rows.indexOf("Concerts"));
        Intent category = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(VLChannelActivity.class.getName(), category.getComponent().getClassName());
        // The category screen gets the tapped name as its extra.
        assertEquals("Concerts", category.getStringExtra(VLChannelActivity.CATEGORY_STRING));

        Vlipp.tapRow(menu, rows.indexOf("Tickets"));
        Intent link = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(VLWebViewActivity.class.getName(), link.getComponent().getClassName());
        // The link URL is the portal base followed by "about.html?tickets".
        assertEquals(Vlipp.portal.getUrl() + "about.html?tickets", link.getStringExtra("com.bravavio.EXTRA_URL"));

        Vlipp.tapRow(menu, rows.indexOf("Live Tonight|live"));
        Intent live = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(MTThreesixtyActivity.class.getName(), live.getComponent().getClassName());
    }

    @Test
    public void rightMenuChannelMovesThePagerAndClosesDrawersAndChannelScreens() throws Exception {
        DrawerLayout drawers = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
        // The right drawer opens at Gravity.END and must settle open before its grid is used.
        mActivity.showRightBurger(null);
        settle(drawers, Gravity.END, true);
        Intent categoryIntent = new Intent(mActivity, VLChannelActivity.class).putExtra(VLChannelActivity.CATEGORY_STRING, "Festivals");
        // A category screen is opened first so the test can check that choosing a channel finishes
        // it.
        VLChannelActivity category = Robolectric.buildActivity(VLChannelActivity.class, categoryIntent).setup().get();

        GridView channels = (GridView) mActivity.findViewById(R.id.right_burger_gridview);
        // Three channels are expected in the grid.
        assertEquals(3, channels.getAdapter().getCount());
        // Clicking the third cell, index 2, is expected to move the pager to item 2, close the
        // right drawer, leave the left one closed and finish the category screen.
        channels.getAdapter().getView(2, null, channels).performClick();
        settle(drawers, Gravity.END, false);

        assertEquals(2, ((ViewPager) mActivity.findViewById(R.id.mainview_content_channel_pager)).getCurrentItem());
        assertFalse(drawers.isDrawerOpen(Gravity.START));
        assertTrue(category.isFinishing());
    }
}
