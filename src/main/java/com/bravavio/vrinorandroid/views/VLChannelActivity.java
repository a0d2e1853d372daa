/*
 * Hosts a single VLChannelViewFragment and passes it the channel id, event id and category taken
 * from the launching intent. It registers a local broadcast receiver for the channel-change
 * notification in onCreate and unregisters it in onDestroy. Any such broadcast finishes the
 * activity.
 */
package com.bravavio.vrinorandroid.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.LinearLayout;

import com.bravavio.vrinorandroid.R;
import com.bravavio.vrinorandroid.VLValues;
import com.bravavio.vrinorandroid.VlippApplication;

public class VLChannelActivity extends FragmentActivity {

	private static final String TAG = "VLChannelAcivity";
	public static final String CHANNEL_NID = "channel_nid_key";
	public static final String EVENT_NID = "event_nid_key";
	public static final String CATEGORY_STRING = "category_string_key";
	/**
	 * Ignores the intent's contents; any broadcast matching the registered filter closes the
	 * activity.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	public void onDestroy() {
		// Uses the same application-context LocalBroadcastManager as the registration, so the
		// receiver is removed and the finished activity is not kept by it.
		LocalBroadcastManager.getInstance(VlippApplication.getContext()).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mainview_channel_activity);

		final LinearLayout frag_container = (LinearLayout)findViewById(R.id.mainview_channel_activity_linearlayout);

		LocalBroadcastManager.getInstance(VlippApplication.getContext()).registerReceiver(mMessageReceiver, new IntentFilter(VLValues.VLNOTIFICATION_CHANNEL_CHANGE));
		final VLChannelViewFragment channel_fragment = new VLChannelViewFragment();
		Bundle args = new Bundle();
		// A missing id extra reads as -1 and a missing category as null; these are passed
		// unchanged into the fragment's arguments.
		final int channelNID = getIntent().getIntExtra(CHANNEL_NID, -1);
		final int eventNID = getIntent().getIntExtra(EVENT_NID, -1);
		final String category = getIntent().getStringExtra(CATEGORY_STRING);
		Log.i(TAG, "begining transaction ch: " + channelNID + " ev: " + eventNID + " cat: " + category);
		args.putInt(CHANNEL_NID, channelNID);
		args.putInt(EVENT_NID, eventNID);
		args.putString(CATEGORY_STRING, category);
		channel_fragment.setArguments(args);
		// Adds the fragment only on first creation. After a configuration change, the fragment
		// manager restores the earlier fragment with its saved arguments, so adding again would
		// stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(frag_container.getId(), channel_fragment).commit();
		}
	}
}
