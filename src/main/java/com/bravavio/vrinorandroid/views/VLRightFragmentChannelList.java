/*
 * Shows every channel as a grid of round images in the right slide-out panel and opens a channel
 * when one is tapped. onCreateView inflates the grid, registers a receiver for model data changes
 * and fills the grid. getData maps each channel from the shared model to a cell with its id and
 * image URL. The adapter loads the image with the shared image loader and sets a tap handler that
 * goes to that channel. The receiver is unregistered in onDestroyView and onDestroy.
 */
package com.bravavio.vrinorandroid.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bravavio.vrinorandroid.R;
import com.bravavio.vrinorandroid.VLValues;
import com.bravavio.vrinorandroid.VlippApplication;
import com.bravavio.vrinorandroid.model.VLModel;
import com.bravavio.vrinorandroid.model.objects.VLChannel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VLRightFragmentChannelList extends Fragment {
    private static final String TAG = "VLRightFragment";

    /**
     * One grid cell: nid is handed to VLModel.goToChannel on tap, and channelimage is the URL
     * given to the image loader.
     */
    class VLChannelListCell {
        int nid;
        String channelimage;
    }

    /**
     * Held weakly so that the receiver does not keep the inflated grid alive; reloadLists reads
     * the view back through it.
     */
    WeakReference<View> mView = null;

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(VlippApplication.getContext()).unregisterReceiver(
                mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // the lists are reloaded only while the view exists
        LocalBroadcastManager.getInstance(VlippApplication.getContext()).unregisterReceiver(
                mMessageReceiver);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rightburger_mainview, null);
        this.mView = new WeakReference<View>(view);

        // Listens only for model data changes. Unlike the left menu, user changes do not rebuild
        // this grid.
        LocalBroadcastManager.getInstance(VlippApplication.getContext()).registerReceiver(mMessageReceiver, new IntentFilter(VLValues.VLNOTIFICATION_MODEL_DATA_CHANGE));
        reloadLists(view);

        return view;
    }

    private void reloadLists(View v) {
        GridView gridView = (GridView) v.findViewById(R.id.right_burger_gridview);
        // Each reload sets a fresh adapter built from the model's current channel list.
        gridView.setAdapter(new VLChannelCellAdapter(VlippApplication.getContext(), 0, this.getData()));
    }

    private ArrayList<VLChannelListCell> getData() {
        ArrayList<VLChannelListCell> l = new ArrayList<VLChannelListCell>();

        for (VLChannel channel :  VLModel.sharedSingleton().getChannels()) {
            // Produces one cell per channel, in the order the model returns them.
            VLChannelListCell d = new VLChannelListCell();

            d.nid = channel.nid;
            d.channelimage = channel.getChannelImageUrl();

            l.add(d);
        }

        return l;
    }

    private class VLChannelCellAdapter extends ArrayAdapter<VLChannelListCell> {

        private VLChannelCellAdapter(Context context, int textViewResourceId, List<VLChannelListCell> objects) {
            super(context, textViewResourceId, objects);
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = convertView;
            final VLChannelListCell cell = getItem(position);

            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.rightburger_cell, null);

            }


            ImageView imageView = (ImageView) v.findViewById(R.id.right_burger_cell_imageview);

            ImageLoader imageLoader = ImageLoader.getInstance();

            // Built again on every bind. The loader draws the image as a circle with a border of
            // width 3 in the app's grey colour.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .displayer(new CircleBitmapDisplayer(getResources().getColor(R.color.vlippGrey), 3))
                    .build();

            imageLoader.displayImage(cell.channelimage, imageView, options);

            // Set on the whole cell and replaced on every bind, so a recycled view opens the
            // channel of the cell it is currently showing.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VLModel.goToChannel(cell.nid);
                }
            });

            return v;
        }

    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "lists reloaded reload channel fragment");
            // Rebuilds the grid on the view that the weak reference still holds.
            reloadLists(mView.get());

        }
    };
}
