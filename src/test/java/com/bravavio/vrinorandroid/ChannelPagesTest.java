/*
 * These Robolectric tests read the channel, category and event pages as lists of row strings
 * through Vlipp.rows, built from the test feeds. Rows show as "header", "banner" or "-", as
 * section titles, or as cells whose texts are joined with "|". channelPage moves the main pager to
 * an index and returns that page's list. Other tests reuse it. Category and event screens are
 * built from the intent a tap starts, or from one made by hand.
 */
package com.bravavio.vrinorandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bravavio.vrinorandroid.views.VLChannelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelPagesTest {
    private MainActivity mActivity;

    @Before
    public void start() throws Exception {
        mActivity = Vlipp.startApp();
    }

    /** The list of the pager's page for the channel at that index, as the pager shows it. */
    static ListView channelPage(MainActivity activity, int index) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.mainview_content_channel_pager);
        // The pager is moved first so the page's fragment is created with a view. The adapter then
        // hands back that fragment for the index.
        pager.setCurrentItem(index);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        return (ListView) page.getView().findViewById(R.id.mainview_channel_view_list_view);
    }

    @Test
    public void channelPageShowsItsSectionsInOrderWithBannersPlacedByWeight() {
        List<String> rows = Vlipp.rows(channelPage(mActivity, 1));

        // Channel 1 shows a header and two banners, then an Events row holding two events side by
        // side. After that come sections in a fixed order, each followed by a banner, and a
        // closing "-".
        assertEquals(Arrays.asList("header", "banner", "banner", "Events", "Summer Fest|Arena Night", "banner",
                "Upcoming live streams", "Live Tonight|The Amps|live|Share", "Last Summer|The Amps|ended|Share", "banner",
                "Featured", "Slow River|The Amps|Share", "Opening Night|The Amps|Share", "banner",
                "New", "Opening Night|The Amps|Share", "Slow River|The Amps|Share", "banner",
                "Popular", "Slow River|The Amps|Share", "Opening Night|The Amps|Share", "banner", "-"), rows);
    }

    @Test
    public void homeChannelShowsCategoriesAndTheSongsOfEveryChannel() {
        // The home page, index 0, is expected to start with "-" instead of a header.
        List<String> rows = Vlipp.rows(channelPage(mActivity, 0));

        assertEquals("-", rows.get(0));
        assertEquals("Upcoming live streams", rows.get(1));
        assertEquals("Live Tonight|The Amps|live|Share", rows.get(2));
        // The countdown to a future live stream depends on the current time, so only its
        // days-and-hours shape is matched.
        assertTrue(rows.get(3), rows.get(3).matches("Coming Soon\\|Nina Keys\\|\\d+d \\d+h\\|Share"));
        // The same songs appear in several sections in different orders, and the list ends with
        // "-".
        assertEquals(Arrays.asList("Last Summer|The Amps|ended|Share", "Featured", "Front Row|Nina Keys|Share", "Opening Night|The Amps|Share",
                "New", "Opening Night|The Amps|Share", "Blue Hour|Nina Keys|Share", "Slow River|The Amps|Share", "Front Row|Nina Keys|Share", "Soundcheck|Nina Keys|Share",
                "Popular", "Slow River|The Amps|Share", "Blue Hour|Nina Keys|Share", "Opening Night|The Amps|Share", "Front Row|Nina Keys|Share", "Soundcheck|Nina Keys|Share", "-"),
                rows.subList(4, rows.size()));
    }

    @Test
    public void categoryPageFromTheLeftMenuListsItsEventsByTitle() {
        ListView menu = (ListView) mActivity.findViewById(R.id.leftburger_main_listview);
        // The category cell is found by its text in the left menu rows.
        Vlipp.tapRow(menu, Vlipp.rows(menu).indexOf("Festivals"));

        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(VLChannelActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VLChannelActivity> category = Robolectric.buildActivity(VLChannelActivity.class, intent).setup();

        assertEquals(Arrays.asList("header", "Festivals", "Blue Note Week|Summer Fest"),
                Vlipp.rows((ListView) category.get().findViewById(R.id.mainview_channel_view_list_view)));

        // turned, the screen is made again with the one page it had
        category.recreate();
        assertEquals(1, ((ViewGroup) category.get().findViewById(R.id.mainview_channel_activity_linearlayout)).getChildCount());
    }

    @Test
    public void theChannelPageOfAChannelNotInTheFeedsIsEmpty() {
        // Channel id 999 is absent from the test feeds, and the page is expected to show no rows.
        Intent intent = new Intent(mActivity, VLChannelActivity.class).putExtra(VLChannelActivity.CHANNEL_NID, 999);
        VLChannelActivity channel = Robolectric.buildActivity(VLChannelActivity.class, intent).setup().get();

        assertTrue(Vlipp.rows((ListView) channel.findViewById(R.id.mainview_channel_view_list_view)).isEmpty());
    }

    @Test
    public void eventPageFromAnEventImageShowsPhotosSongsAndBanners() {
        ListView rock = channelPage(mActivity, 1);
        // Row 4 is the "Summer Fest|Arena Night" events row. It is built fresh with no recycled
        // view, and its left image is clicked.
        rock.getAdapter().getView(4, null, rock).findViewById(R.id.mainview_channel_view_cell_event_image_left).performClick();

        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        // Clicking is expected to start a channel screen for event 301.
        assertEquals(301, intent.getIntExtra(VLChannelActivity.EVENT_NID, 0));
        VLChannelActivity event = Robolectric.buildActivity(VLChannelActivity.class, intent).setup().get();

        // The event page shape: header, banners, the event's title, then its songs.
        assertEquals(Arrays.asList("header", "banner", "-", "banner", "Summer Fest", "Opening Night|The Amps|Share", "Last Summer|The Amps|Share", "banner", "-"),
                Vlipp.rows((ListView) event.findViewById(R.id.mainview_channel_view_list_view)));
    }
}
