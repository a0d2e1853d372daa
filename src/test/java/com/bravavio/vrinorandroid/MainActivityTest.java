/*
 * Starts MainActivity once and checks the views and fragments it sets up. These are the channel
 * pager, its icon indicator, the drawer layout, and the left menu and right channel list fragments
 * in their drawer containers.
 */
package com.bravavio.vrinorandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;

import com.bravavio.vrinorandroid.views.VLLeftFragmentMenu;
import com.bravavio.vrinorandroid.views.VLRightFragmentChannelList;
import com.viewpagerindicator.IconPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsPagerIndicatorAndBothDrawers() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertTrue(activity.findViewById(R.id.mainview_content_channel_pager) instanceof ViewPager);
        assertTrue(activity.findViewById(R.id.mainview_content_channel_pager_indicator) instanceof IconPageIndicator);
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer) instanceof VLLeftFragmentMenu);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.right_drawer) instanceof VLRightFragmentChannelList);
        // The left menu fragment's own root view is expected to carry the left_drawer id.
        assertEquals(R.id.left_drawer, activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer).getView().getId());
    }
}
