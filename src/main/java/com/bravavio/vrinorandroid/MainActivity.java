/*
 * Main screen that pages through the model's channels, one fragment per channel, with a row of
 * circular channel icons as the page indicator and two side drawers. The channel list is read from
 * the VLModel singleton. The pager is rebuilt whenever a model-data-change broadcast arrives, and
 * it jumps to a page when a channel-change broadcast carries a channel nid. A timer polls once a
 * second until the model reports everything loaded, then slides the video wrapper out of view and
 * stops itself. onDestroy unregisters the receiver and cancels the timer.
 */
package com.bravavio.vrinorandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.bravavio.vrinorandroid.helpers.VLHelpers;
import com.bravavio.vrinorandroid.model.VLModel;
import com.bravavio.vrinorandroid.model.objects.VLChannel;
import com.bravavio.vrinorandroid.views.VLChannelViewFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity  {
	private static final String TAG = "MainActivity";

    private ViewPager mPager;

	private PagerAdapter mPagerAdapter;
	private Timer mTimer;

	/**
	 * Channel count cached by reloadData; getCount reports this value, so it must be refreshed
	 * before a new adapter is set.
	 */
	private int mChannelCount = 0;

	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		/**
		 * No icon resource or bitmap is supplied for any page.
		 */
		public int getIconResId(int index) {
			return 0;
		}

		@Override
		public Bitmap getIconBitmap(int index) {
			return null;
		}

		/**
		 * Builds the indicator icon for a page: a 66 by 66 dp image with 2 dp margins on every
		 * side, loaded by the image loader from the channel's image URL and drawn as a circle with
		 * a grey stroke of width 3. Tapping it asks VLModel to go to that channel.
		 */
		public ImageView getView(int index) {
			
			final VLChannel channel = VLModel.sharedSingleton().getChannels().get(index);

			int vw = VLHelpers.pixelsForDP(66);
			int vh = VLHelpers.pixelsForDP(66);
			int vm = 2;

			ImageView imageView = new ImageView(VlippApplication.getContext());

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(vw, vh);

			lp.setMargins(VLHelpers.pixelsForDP(vm), VLHelpers.pixelsForDP(vm), VLHelpers.pixelsForDP(vm), VLHelpers.pixelsForDP(vm));

			imageView.setLayoutParams(lp);

			DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
					.displayer(new CircleBitmapDisplayer(getResources().getColor(R.color.vlippGrey), 3))
					.build();

			ImageLoader imageLoader = ImageLoader.getInstance();

			imageLoader.displayImage(channel.getChannelImageUrl(), imageView, imageOptions);

			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					VLModel.goToChannel(channel.nid);
				}
			});

			return imageView;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page fragment is handed only the channel nid in its arguments bundle.
			VLChannel channel = VLModel.sharedSingleton().getChannels().get(position);

			VLChannelViewFragment frag = new VLChannelViewFragment();
			Bundle bundle = new Bundle();
			bundle.putInt(VLChannelViewFragment.CHANNEL_NID, channel.nid);

			frag.setArguments(bundle);

			return frag;
		}



		@Override
		public int getCount() {
			return mChannelCount;
		}
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered for two actions, so anything other than a channel change
			// is treated as a model data change.
			if(intent.getAction().equals(VLValues.VLNOTIFICATION_CHANNEL_CHANGE)) {

				hideLeftBurger(null);
				hideRightBurger(null);

				// A missing extra yields -1, which is passed on to getChannelNIDIndex unchanged.
				int nid = intent.getIntExtra(VLValues.VLNOTIFICATION_CHANNEL_CHANGE_MESSAGE_NID, -1);
				Log.i(TAG, "Got channel: " + nid);

				mPager = (ViewPager) findViewById(R.id.mainview_content_channel_pager);
				mPager.setCurrentItem(VLModel.sharedSingleton().getChannelNIDIndex(nid));
			} else {
				Log.i(TAG, "lists reloaded reload channel fragment");
				reloadLists();
			}
		}
	};

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(VlippApplication.getContext()).unregisterReceiver(mMessageReceiver);
		mTimer.cancel();
		super.onDestroy();
	}



	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainview_mainactivity);

		// Build the pager from the channels the model holds now; later data changes rebuild it
		// through the receiver.
		reloadLists();

		// One receiver handles both broadcasts under two filters; the single unregisterReceiver in
		// onDestroy removes it from both.
		LocalBroadcastManager.getInstance(VlippApplication.getContext()).registerReceiver(mMessageReceiver, new IntentFilter(VLValues.VLNOTIFICATION_CHANNEL_CHANGE));
		LocalBroadcastManager.getInstance(VlippApplication.getContext()).registerReceiver(mMessageReceiver, new IntentFilter(VLValues.VLNOTIFICATION_MODEL_DATA_CHANGE));

		final View videoViewWrapper = findViewById(R.id.mainview_content_wrapper_video_view);

		final VideoView videoView = (VideoView) findViewById(R.id.mainview_content_video_view);
		videoView.setVisibility(View.GONE);

		// poll every second until the model is loaded, then slide the video wrapper away
		mTimer = new Timer();
		TimerTask t = new TimerTask() {
			@Override
			public void run() {
				// A TimerTask runs on the timer's background thread, so the view work is posted to
				// the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (!VLModel.sharedSingleton().allLoaded()) {
							Log.i(TAG, "not loaded");
						} else {
							// Slide the wrapper down by its own height over one second, moving it
							// fully below where it was.
							videoViewWrapper.animate().translationY(videoViewWrapper.getHeight()).setDuration(1000);
							// Cancelling from inside the task stops all later runs once the model
							// is loaded.
							mTimer.cancel();
						}
					}
				});
			}
		};

		// The first check runs one second after onCreate, then once every second.
		mTimer.schedule(t, 1000, 1000);
	}

	private void reloadLists() {

		// reloadData must run first, because the new adapter reads mChannelCount through getCount.
		reloadData();

		mPager = (ViewPager) findViewById(R.id.mainview_content_channel_pager);
		mPager.setPageMargin(VLHelpers.pixelsForDP(10));

		// A new adapter is created on every reload rather than notifying the old one, and the
		// indicator is rebound to the pager and refreshed to match.
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);

		IconPageIndicator indicator = (IconPageIndicator)findViewById(R.id.mainview_content_channel_pager_indicator);
		indicator.setViewPager(mPager);
		indicator.notifyDataSetChanged();
	}

	private void reloadData() {
		mChannelCount = VLModel.sharedSingleton().getChannels().size();
	}
	
	/**
	 * The View parameter of these four methods is unused, so the receiver can pass null.
	 */
	public void showLeftBurger(View view) {
		openDrawer(R.id.left_drawer);
	}

	public void hideLeftBurger(View view) {
		closeDrawer(R.id.left_drawer);
	}

	public void showRightBurger(View view) {
		openDrawer(R.id.right_drawer);
	}

	public void hideRightBurger(View view) {
		closeDrawer(R.id.right_drawer);
	}

	/**
	 * res must be the id of a view set up as a drawer inside R.id.drawer_layout.
	 */
	private void openDrawer(int res) {
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.openDrawer(findViewById(res));
	}

	private void closeDrawer(int res) {
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.closeDrawer(findViewById(res));
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Back closes the start-side drawer if it is open; otherwise it falls through to the
		// default back behaviour.
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		} else {
			super.onBackPressed();
		}
	}
}
