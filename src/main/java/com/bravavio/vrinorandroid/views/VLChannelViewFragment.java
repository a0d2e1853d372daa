/*
 * Shows a scrollable page for one of four kinds of content: a channel, a named category, a single
 * event, or the user's favorite songs. The kind is chosen from the arguments Bundle. onCreateView
 * picks the page kind, loads a blurred background image that scrolls at half speed, and calls
 * reloadLists. reloadLists asks getData to flatten VLModel data into an ordered list of
 * VLChannelCell rows and wraps that list in a new VLChannelCellAdapter. The adapter binds every
 * row into one shared cell layout by hiding its five sub-sections and showing the one that matches
 * the row type. A local broadcast for model data changes calls reloadLists again, so the rows are
 * rebuilt from the model after each change.
 */
package com.bravavio.vrinorandroid.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavio.vrinorandroid.R;
import com.bravavio.vrinorandroid.VLValues;
import com.bravavio.vrinorandroid.VlippApplication;
import com.bravavio.vrinorandroid.helpers.VLHelpers;
import com.bravavio.vrinorandroid.helpers.VLImageOperations;
import com.bravavio.vrinorandroid.model.VLModel;
import com.bravavio.vrinorandroid.model.VLUser;
import com.bravavio.vrinorandroid.model.objects.VLBanner;
import com.bravavio.vrinorandroid.model.objects.VLCategory;
import com.bravavio.vrinorandroid.model.objects.VLChannel;
import com.bravavio.vrinorandroid.model.objects.VLEvent;
import com.bravavio.vrinorandroid.model.objects.VLSong;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

/**
 * mType, the two NID fields and mCategory are set in onCreateView and then read by getData and the
 * adapter, so the page kind stays fixed while this view is shown.
 */
public class VLChannelViewFragment extends Fragment {

    private static final String TAG = "VLChannelViewFragment";
    /**
     * Argument keys read in onCreateView; EVENT_NID is also the Intent extra key that event rows
     * put on the VLChannelActivity intent when tapped.
     */
    public static final String CATEGORY_STRING = "category_string_key";
    public static final String CHANNEL_NID = "channel_nid_key";
    public static final String EVENT_NID = "event_nid_key";
    /**
     * Cap on rows in the live, new and popular song sections; featured songs, events, event songs
     * and favorites are not capped.
     */
    private static final int kSLOTS_PER_SECTION = 5;

    /**
     * Page kind; onCreateView overwrites this default once it has a usable Bundle, and getData
     * branches on it.
     */
    VLValues.VLChannelTypes mType = VLValues.VLChannelTypes.VLCH_CHANNEL;
    /**
     * Replaced by the Bundle value, where -1 marks a missing NID.
     */
    int mChannelNID = 0;
    int mEventNID = 0;
    /**
     * Category name; a value shorter than two characters counts as no category.
     */
    String mCategory = null;
    /**
     * Held weakly so this field by itself does not keep the inflated view hierarchy reachable
     * while the receiver stays registered.
     */
    WeakReference<View> mView = null;

    /**
     * Maps a list position to the last measured height of that row, filled in as rows become the
     * first visible child; the parallax code sums these heights to estimate the list's scroll
     * offset, which ListView does not expose directly.
     */
    private Dictionary<Integer, Integer> listViewItemHeights = new Hashtable<Integer, Integer>();

    /**
     * Rebuilds the adapter whenever the model broadcasts VLNOTIFICATION_MODEL_DATA_CHANGE, using
     * the view saved in mView by onCreateView.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "lists reloaded reload channel fragment");
            reloadLists(mView.get());
        }
    };

    @Override
    public void onDestroy() {
        // Removes the receiver registered in onCreateView, so model broadcasts stop reaching this
        // fragment once it is destroyed.
        LocalBroadcastManager.getInstance(VlippApplication.getContext()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.mainview_channel_view, null );

        mView = new WeakReference<View>(view);

        // Registered before the Bundle is checked, so it is also registered on the paths that
        // return a null view.
        LocalBroadcastManager.getInstance(VlippApplication.getContext()).registerReceiver(mMessageReceiver, new IntentFilter(VLValues.VLNOTIFICATION_MODEL_DATA_CHANGE));


        Bundle bundle = this.getArguments();
        // Returning null from onCreateView leaves the fragment with no UI.
        if( bundle == null ) {
            Log.e(TAG, "Can't use a VLChannel Fragment without giving a bundle and some info");
            view = null;
        }
        else {
            // -1 and the empty string are the "missing" defaults that the checks below test for.
            mChannelNID = bundle.getInt(CHANNEL_NID, -1);
            mEventNID = bundle.getInt(EVENT_NID, -1);
            mCategory = bundle.getString(CATEGORY_STRING, "");
            Log.i(TAG, "Creating channel: " + mChannelNID + " e: " + mEventNID + " cat: " + mCategory);
            // At least one identifier must be present; for example channel -1, event -1 and
            // category "A" is rejected, because a one-character name counts as no category.
            if( mChannelNID == -1 && mEventNID == -1 && mCategory.length() < 2 ) {
                Log.e(TAG, "Can't use a VLChannel Fragment without giving a bundle and some info: " + mChannelNID + " ev: " + mEventNID + " cat: " + mCategory);
                view = null;
            }
            else {
                // The page kind is chosen in this order: no event and no category gives a channel
                // page, no event with a category gives a category page, an event NID equal to the
                // favorites NID gives the favorites page, and any other event NID gives an event
                // page. For example channel 7, event -1, category "" yields VLCH_CHANNEL, while
                // event -1 with category "Jazz" yields VLCH_CATEGORY even if a channel NID is also
                // given. An event NID wins over a category.
                mType = VLValues.VLChannelTypes.VLCH_UNKNOWN;
                if( mEventNID == -1 && mCategory.length() < 2 ) {
                    mType = VLValues.VLChannelTypes.VLCH_CHANNEL;
                    Log.i(TAG, "channel created type channel");
                }
                else if( mEventNID == -1 && mCategory.length() >= 2 ) {
                    mType = VLValues.VLChannelTypes.VLCH_CATEGORY;
                    Log.i(TAG, "channel created type category");
                }
                else if( mEventNID == VLValues.VLVALUES_FAVORITES_CHANNEL_NID ) {
                    mType = VLValues.VLChannelTypes.VLCH_FAVORITES;
                    Log.i(TAG, "channel created type favorites");
                }
                else {
                    mType = VLValues.VLChannelTypes.VLCH_EVENT;
                    Log.i(TAG, "channel created type event");
                }

                // Background source: a non-home channel uses its background image if set and its
                // channel image otherwise. The home channel and the favorites page get no URL, so
                // they skip both the background and the parallax listener below.
                String urlToLoad = null;
                if( mType == VLValues.VLChannelTypes.VLCH_CHANNEL && mChannelNID != VLValues.VLVALUES_HOME_CHANNEL_NID ) {
                    VLChannel channel = VLModel.sharedSingleton().getChannel(mChannelNID);
                    if( channel != null ) {
                        if( channel.getChannelBackgroundImageURL() != null ) {
                            urlToLoad = channel.getChannelBackgroundImageURL();
                        }
                        else {
                            urlToLoad = channel.getChannelImageUrl();
                        }
                    }
                }
                else if( mType == VLValues.VLChannelTypes.VLCH_CATEGORY ) {
                    urlToLoad = VLModel.sharedSingleton().getCategoryWithName(mCategory).getCategoryImageURL();
                }
                else if( mType == VLValues.VLChannelTypes.VLCH_EVENT ) {
                    urlToLoad = VLModel.sharedSingleton().getEvent(mEventNID).getEventImageURL();
                }

                if( urlToLoad != null ) {
                    // Final so that the load listener and the scroll listener can both reach the
                    // same ImageView.
                    final ImageView bgView = (ImageView) view.findViewById(R.id.mainview_channel_view_bg_imageview);
                    ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
                    // After loading, onLoadingComplete replaces the image the loader displayed
                    // with a blurred, tinted copy of the same bitmap.
                    imageLoader.displayImage(urlToLoad, bgView, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);

                            // Alpha is round(255 * 0.8) = 204, so the tint is the color 26, 33, 38
                            // at about 80 percent opacity.
                            int vlippColorWithTransparency = Color.argb((int) Math.round(255 * 0.8), 26, 33, 38);
                            bgView.setImageBitmap(VLImageOperations.blurRenderScript(loadedImage, 20, vlippColorWithTransparency));
                        }
                    });

                    // The parallax listener is attached only when there is a background image to
                    // move.
                    final ListView listView = (ListView) view.findViewById(R.id.mainview_channel_view_list_view);
                    // Moves the background up at half the list's scroll speed.
                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem,
                                             int visibleItemCount, int totalItemCount) {
                            // An empty list has no child to measure, so the background stays where
                            // it is.
                            View c = view.getChildAt(0);
                            if (c == null) {
                                return;
                            }

                            // getTop is zero or negative for a partly hidden first row, so
                            // negating it gives how far that row has slid above the list's top
                            // edge.
                            int scrollY = -c.getTop();
                            // Caches this row's height under its position so later scroll events
                            // can count it once it has scrolled off.
                            listViewItemHeights.put(listView.getFirstVisiblePosition(), c.getHeight());
                            // Adds the cached heights of the rows above the first visible one.
                            // Rows never seen as the first child have no entry and are skipped, so
                            // the sum can be smaller than the true offset. Example: first visible
                            // position 2 with top -30, and cached heights 200 for row 0 and 80 for
                            // row 1, give scrollY = 30 + 200 + 80 = 310.
                            for (int i = 0; i < listView.getFirstVisiblePosition(); ++i) {
                                if (listViewItemHeights.get(i) != null) // (this is a sanity check)
                                    scrollY += listViewItemHeights.get(i); //add all heights of the views that are gone
                            }

                            // Integer division halves the offset, so the example's 310 moves the
                            // background to y = -155.
                            bgView.setY(-scrollY / 2);
                        }
                    });
                }

                // Fills the list right away; later rebuilds come from the broadcast receiver.
                reloadLists(view);
            }
        }

        // Null when the arguments were missing or named no channel, event or category.
        return view;
    }

    /**
     * isAdded guards getData, which calls getResources and so needs the fragment attached; a
     * broadcast that arrives while detached does nothing. Each call replaces the adapter with a
     * new one built from the current model data.
     */
    private void reloadLists(View view) {
        if( isAdded()) {
            ListView listView = (ListView) view.findViewById(R.id.mainview_channel_view_list_view);
            // Resource 0 is never inflated, because the adapter's getView inflates its own cell
            // layout.
            listView.setAdapter(new VLChannelCellAdapter(VlippApplication.getContext(), 0, getData()));
        }
    }

    /**
     * Builds the flat row list for the current page kind. A section adds a CATEGORY title row only
     * when it has items, then the item rows. The positionN values record the list size just before
     * each section; banners are later inserted at the mark chosen by their weight, or appended
     * when their weight has no mark.
     */
    private ArrayList<VLChannelCell> getData() {
        ArrayList<VLChannelCell> data = new ArrayList<VLChannelCell>();

        //Channel page
        if( mType == VLValues.VLChannelTypes.VLCH_CHANNEL ) {
            // channel can be null; the header row needs a non-null, non-home channel and the
            // description row only needs a non-null channel, while the other sections are queried
            // by NID regardless.
            VLChannel channel = VLModel.sharedSingleton().getChannel(mChannelNID);


            if( mChannelNID != VLValues.VLVALUES_HOME_CHANNEL_NID && channel != null ) {
                {
                    VLChannelCell headerCell = new VLChannelCell();
                    headerCell.type = VLChannelCellType.HEADER;
                    headerCell.imageURL = channel.getChannelImageUrl();
                    data.add(headerCell);
                }
            }

            // Mark for weight-1 banners: right after any header and before the front-categories
            // row.
            int position1 = data.size();

            // Only the home channel gets the front-categories row.
            if( mChannelNID == VLValues.VLVALUES_HOME_CHANNEL_NID ) {
                VLChannelCell categories = new VLChannelCell();
                categories.type = VLChannelCellType.FRONT_CATEGORIES;
                data.add(categories);
            }

            // Mark for weight-2 banners: before the events title.
            int position2 = data.size();
            {//Events
                ArrayList<VLEvent> events = VLModel.sharedSingleton().getEventsForChannel(mChannelNID);
                if (events.size() > 0) {
                    {
                        VLChannelCell eventsTitle = new VLChannelCell();
                        eventsTitle.type = VLChannelCellType.CATEGORY;
                        eventsTitle.title = getResources().getString(R.string.ChannelTableView_events);
                        data.add(eventsTitle);
                    }
                    // Events are paired two per EVENT row. Odd counts start a new cell for the
                    // left slot; even counts fill the right slot of that same cell. Three events,
                    // for example, give two rows, and the second has a null imageURL2, which the
                    // adapter shows as an empty right slot.
                    int eventcounter = 1;
                    VLChannelCell eventCell = null;
                    for (VLEvent event : events) {
                        if (eventcounter % 2 == 1) {
                            eventCell = new VLChannelCell();
                            eventCell.type = VLChannelCellType.EVENT;
                            eventCell.nid = event.nid;
                            eventCell.title = event.title;
                            eventCell.imageURL = event.getEventImageURL();
                            data.add(eventCell);
                        } else {
                            // eventCell is already set here, because the counter starts at 1 and
                            // the first event always takes the odd branch.
                            eventCell.nid2 = event.nid;
                            eventCell.title2 = event.title;
                            eventCell.imageURL2 = event.getEventImageURL();
                        }

                        ++eventcounter;
                    }
                }
            }

            // Mark for weight-3 banners: before the upcoming/live title.
            int position3 = data.size();
            {//Upcoming/live
                ArrayList<VLSong> live = VLModel.sharedSingleton().getSongsLiveForChannel(mChannelNID);
                if (live.size() > 0) {
                    {
                        VLChannelCell upcomingLiveTitle = new VLChannelCell();
                        upcomingLiveTitle.type = VLChannelCellType.CATEGORY;
                        upcomingLiveTitle.title = getResources().getString(R.string.ChannelTableView_upcominglivestreams);
                        data.add(upcomingLiveTitle);
                    }

                    // At most kSLOTS_PER_SECTION (5) live songs are shown; the sixth and later are
                    // dropped.
                    int songCounter = 0;
                    for (VLSong song : live) {
                        if (songCounter >= kSLOTS_PER_SECTION) {
                            break;
                        }

                        VLChannelCell songCell = new VLChannelCell();
                        songCell.type = VLChannelCellType.SONG_LIVE;
                        songCell.song = song;
                        data.add(songCell);
                        ++songCounter;
                    }
                }
            }

            // Mark for weight-4 banners: before the featured title.
            int position4 = data.size();
            {//featured
                ArrayList<VLSong> featured = VLModel.sharedSingleton().getSongsFeaturedForChannel(mChannelNID);
                if (featured.size() > 0) {
                    {
                        VLChannelCell featuredSongsTitle = new VLChannelCell();
                        featuredSongsTitle.type = VLChannelCellType.CATEGORY;
                        featuredSongsTitle.title = getResources().getString(R.string.ChannelTableView_featured);
                        data.add(featuredSongsTitle);
                    }

                    // Featured songs are not capped and are bound as 100 dp rows with a background
                    // image.
                    for (VLSong song : featured) {
                        VLChannelCell songCell = new VLChannelCell();
                        songCell.type = VLChannelCellType.SONG_FEATURED;
                        songCell.song = song;
                        data.add(songCell);
                    }
                }
            }

            // Mark for weight-5 banners: before the new-songs title.
            int position5 = data.size();
            {//New
                ArrayList<VLSong> newsongs = VLModel.sharedSingleton().getSongsNewForChannel(mChannelNID);
                if (newsongs.size() > 0) {
                    {
                        VLChannelCell newSongsTitle = new VLChannelCell();
                        newSongsTitle.type = VLChannelCellType.CATEGORY;
                        newSongsTitle.title = getResources().getString(R.string.ChannelTableView_new);
                        data.add(newSongsTitle);
                    }

                    // Same cap of five as the live section.
                    int songCounter = 0;
                    for (VLSong song : newsongs) {
                        if (songCounter >= kSLOTS_PER_SECTION) {
                            break;
                        }

                        VLChannelCell songCell = new VLChannelCell();
                        songCell.type = VLChannelCellType.SONG;
                        songCell.song = song;
                        data.add(songCell);
                        ++songCounter;
                    }
                }
            }

            // Mark for weight-6 banners: before the popular title.
            int position6 = data.size();
            {//Popular
                ArrayList<VLSong> popular = VLModel.sharedSingleton().getSongsMostPopularForChannel(mChannelNID);
                if (popular.size() > 0) {
                    {
                        VLChannelCell popularSongsTitle = new VLChannelCell();
                        popularSongsTitle.type = VLChannelCellType.CATEGORY;
                        popularSongsTitle.title = getResources().getString(R.string.ChannelTableView_popular);
                        data.add(popularSongsTitle);
                    }

                    int songCounter = 0;
                    for (VLSong song : popular) {
                        if (songCounter >= kSLOTS_PER_SECTION) {
                            break;
                        }

                        VLChannelCell songCell = new VLChannelCell();
                        songCell.type = VLChannelCellType.SONG;
                        songCell.song = song;
                        data.add(songCell);
                        ++songCounter;
                    }
                }
            }

            // Mark for weight-7 banners: before the description row.
            int position7 = data.size();
            if( channel != null ) {//Description
                VLChannelCell eventDescription = new VLChannelCell();
                eventDescription.type = VLChannelCellType.DESCRIPTION;
                eventDescription.text = channel.channeldesription;
                data.add(eventDescription);
            }

            {//Banners
                // Banners are looked up by this page's NID. Weights 1 to 7 map to the marks taken
                // above; any other weight leaves pos at the current size, which appends the
                // banner. Marks coincide when a section is empty: with a header, no front row and
                // some events, position1 and position2 are both 1, so weight-1 and weight-2
                // banners both go at index 1, ahead of the events title.
                ArrayList<VLBanner> banners = VLModel.sharedSingleton().getBannersForNID(mChannelNID);
                for (VLBanner banner : banners) {
                    VLChannelCell bannerCell = new VLChannelCell();
                    bannerCell.type = VLChannelCellType.BANNER;
                    bannerCell.imageURL = banner.getImageURL();
                    bannerCell.link = banner.linkurl;
                    int pos = data.size();   //Default in the end
                    switch (banner.weight) {
                        case 1:
                            pos = position1;
                            break;
                        case 2:
                            pos = position2;
                            break;
                        case 3:
                            pos = position3;
                            break;
                        case 4:
                            pos = position4;
                            break;
                        case 5:
                            pos = position5;
                            break;
                        case 6:
                            pos = position6;
                            break;
                        case 7:
                            pos = position7;
                            break;
                        default:
                            break;
                    }

                    // add(index, item) shifts the row at pos and every row after it down by one;
                    // the position marks are not updated afterwards.
                    data.add(pos, bannerCell);
                }
            }

        }

        //Category page
        else if( mType == VLValues.VLChannelTypes.VLCH_CATEGORY ) {
            // Category page: a header, one title row that uses the category name itself, then the
            // paired event rows; it has no banners or description.
            VLCategory category = VLModel.sharedSingleton().getCategoryWithName(mCategory);
            {
                VLChannelCell headerCell = new VLChannelCell();
                headerCell.type = VLChannelCellType.HEADER;
                headerCell.imageURL = category.getCategoryImageURL();
                data.add(headerCell);
            }

            {//Events for category
                ArrayList<VLEvent> events = VLModel.sharedSingleton().getEventsForCategory(mCategory);
                if( events.size() > 0 ) {
                    {
                        VLChannelCell eventsTitle = new VLChannelCell();
                        eventsTitle.type = VLChannelCellType.CATEGORY;
                        eventsTitle.title = mCategory;
                        data.add(eventsTitle);
                    }
                    // Uses the same pairing as the channel page; the cell is added before its
                    // fields are set, which works because the list holds the same object that is
                    // filled in next.
                    int eventCounter = 1;
                    VLChannelCell eventCell = null;
                    for( VLEvent event : events ) {

                        if( eventCounter % 2 == 1 ) {
                            eventCell = new VLChannelCell();
                            data.add(eventCell);
                            eventCell.type = VLChannelCellType.EVENT;
                            eventCell.nid = event.nid;
                            eventCell.title = event.title;
                            eventCell.imageURL = event.getEventImageURL();
                        }
                        else {
                            eventCell.title2 = event.title;
                            eventCell.nid2 = event.nid;
                            eventCell.imageURL2 = event.getEventImageURL();
                        }

                        ++eventCounter;
                    }
                }
            }
        }

        //Event page
        else if( mType == VLValues.VLChannelTypes.VLCH_EVENT ) {
            // Event page: a header, an optional photos row, a title row with the event's name, all
            // of its songs with no cap, a description row, then banners.
            VLEvent event = VLModel.sharedSingleton().getEvent(mEventNID);
            {
                VLChannelCell headerCell = new VLChannelCell();
                headerCell.type = VLChannelCellType.HEADER;
                headerCell.imageURL = event.getEventImageURL();
                data.add(headerCell);
            }

            // Weight-1 banners go right after the header, ahead of the photos row.
            int position1 = data.size();    //Top
            {//Photos
                // Adds the photos row only when the event has photo URLs; the adapter binds
                // EVENT_PHOTOS with no visible section.
                if( event.getEventPhotoURLs().size() > 0 ) {
                    VLChannelCell photosCell = new VLChannelCell();
                    photosCell.type = VLChannelCellType.EVENT_PHOTOS;
                    photosCell.event = event;
                    data.add(photosCell);
                }

            }

            // Mark for weight-2 banners: before the event title row.
            int position2 = data.size();
            {
                VLChannelCell eventTitle = new VLChannelCell();
                eventTitle.type = VLChannelCellType.CATEGORY;
                eventTitle.title = event.title;
                data.add(eventTitle);
            }

            {//Songs
                ArrayList<VLSong> songs = VLModel.sharedSingleton().getSongsForEvent(mEventNID);

                if( songs.size() > 0 ) {
                    for( VLSong song : songs ) {

                        VLChannelCell songCell = new VLChannelCell();
                        songCell.type = VLChannelCellType.SONG;
                        songCell.song = song;
                        data.add(songCell);
                    }
                }
            }

            // Mark for weight-3 banners: before the description row.
            int position3 = data.size();

            {//Description
                VLChannelCell eventDescription = new VLChannelCell();
                eventDescription.type = VLChannelCellType.DESCRIPTION;
                eventDescription.text = event.eventdescription;
                data.add(eventDescription);
            }

            {//Banners
                ArrayList<VLBanner> banners = VLModel.sharedSingleton().getBannersForNID(mEventNID);
                for( VLBanner banner : banners ) {
                    VLChannelCell bannerCell = new VLChannelCell();
                    bannerCell.type = VLChannelCellType.BANNER;
                    bannerCell.imageURL = banner.getImageURL();
                    bannerCell.link = banner.linkurl;
                    // Weights other than 1 to 3 append the banner after the description.
                    int pos = data.size();   //Default in the end
                    switch (banner.weight) {
                        case 1:
                            pos = position1;
                            break;
                        case 2:
                            pos = position2;
                            break;
                        case 3:
                            pos = position3;
                            break;
                        default:
                            break;
                    }

                    data.add(pos, bannerCell);
                }
            }
        }

        //Favorites page
        else if( mType == VLValues.VLChannelTypes.VLCH_FAVORITES ) {
            {
                VLChannelCell headerCell = new VLChannelCell();
                headerCell.type = VLChannelCellType.HEADER;
                headerCell.imageURL = "drawable://" + R.drawable.favorites_header;
                data.add(headerCell);
            }

            // Mark for weight-1 banners: before the favorites title.
            int position1 = data.size();    //Top
            {//Title
                VLChannelCell favTitle = new VLChannelCell();
                favTitle.type = VLChannelCellType.CATEGORY;
                favTitle.title = getResources().getString(R.string.ChannelTableView_favorites);
                data.add(favTitle);
            }

            {//Favorites
                // Favorite NIDs come from the VLUser singleton and are resolved to songs by
                // VLModel; the title row above is added even when this list is empty.
                ArrayList<VLSong> songs = VLModel.sharedSingleton().getSongsWithNIDs(VLUser.sharedSingleton().getFavorites());

                if( songs.size() > 0 ) {
                    for( VLSong song : songs ) {

                        VLChannelCell songCell = new VLChannelCell();
                        songCell.type = VLChannelCellType.SONG;
                        songCell.song = song;
                        data.add(songCell);
                    }
                }
            }

            {//Banners
                // mEventNID equals the favorites NID on this page, since that value selected it;
                // only weight 1 has a mark, and every other weight is appended.
                ArrayList<VLBanner> banners = VLModel.sharedSingleton().getBannersForNID(mEventNID);
                for( VLBanner banner : banners ) {
                    VLChannelCell bannerCell = new VLChannelCell();
                    bannerCell.type = VLChannelCellType.BANNER;
                    bannerCell.imageURL = banner.getImageURL();
                    bannerCell.link = banner.linkurl;
                    int pos = data.size();   //Default in the end
                    switch (banner.weight) {
                        case 1:
                            pos = position1;
                            break;
                        default:
                            break;
                    }

                    data.add(pos, bannerCell);
                }
            }
        }

        return data;
    }

    /**
     * Row kinds; getData sets them and getView uses them to choose which sub-section of the cell
     * layout to show. DESCRIPTION, EVENT_PHOTOS and FRONT_CATEGORIES have no section there, so
     * their rows render with every section hidden.
     */
    enum VLChannelCellType {
        HEADER,
        EVENT,
        SONG,
        SONG_FEATURED,
        SONG_LIVE,
        CATEGORY,
        EVENT_PHOTOS,
        DESCRIPTION,
        FRONT_CATEGORIES,
        BANNER
    }

    /**
     * One list row; which fields matter depends on type. CATEGORY uses title, HEADER and BANNER
     * use imageURL, the song types use song, and EVENT uses the left nid/title/imageURL plus the
     * right nid2/title2/imageURL2. DESCRIPTION uses text, EVENT_PHOTOS uses event, and BANNER also
     * uses link.
     */
    private class VLChannelCell {
        VLChannelCellType type;
        String title;
        String title2;
        String imageURL;
        String imageURL2;
        VLSong song;
        VLEvent event;

        int nid;
        int nid2;

        String text;
        String link;
    };

    private class VLChannelCellAdapter extends ArrayAdapter<VLChannelCell> {
        private VLChannelCellAdapter(Context context, int resource, List<VLChannelCell> items) {
            super(context, resource, items);
        }

        /**
         * Reuses convertView when one is given, since every row shares one cell layout. A recycled
         * view keeps whatever the last row set, so each branch below resets the parts it does not
         * use.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if( view == null ) {
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                view = layoutInflater.inflate(R.layout.mainview_channel_view_cell, null);
            }

            final VLChannelCell cell = getItem(position);
            if( cell != null && view != null ) {
                final ArrayList<View> views = new ArrayList<View>();

                View header = view.findViewById(R.id.mainview_channel_view_cell_header);
                views.add(header);
                View category = view.findViewById(R.id.mainview_channel_view_cell_category);
                views.add(category);
                View song = view.findViewById(R.id.mainview_channel_view_cell_song);
                views.add(song);
                View event = view.findViewById(R.id.mainview_channel_view_cell_event);
                views.add(event);
                View banner = view.findViewById(R.id.mainview_channel_view_cell_banner);
                views.add(banner);

                // Hides all five sections first, so a recycled row never keeps the previous row's
                // section visible; only the one chosen below is shown again.
                for( View aview : views ) {
                    aview.setVisibility(View.GONE);
                }

                View currentView = null;
                ImageLoader imageLoader = ImageLoader.getInstance();

                switch( cell.type ) {
                    case HEADER: {
                        currentView = header;

                        ImageView imageView = (ImageView) view.findViewById(R.id.mainview_channel_view_cell_header_channelimage);
                        // Header images are drawn as circles with a stroke of width 3 in the
                        // vlippGrey color.
                        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().
                                displayer(new CircleBitmapDisplayer(getResources().getColor(R.color.vlippGrey), 3)).
                                build();
                        imageLoader.displayImage(cell.imageURL, imageView, imageOptions);

                        break;
                    }
                    case CATEGORY: {
                        currentView = category;
                        TextView textView = (TextView) view.findViewById(R.id.mainview_channel_view_cell_category_title);
                        textView.setText(cell.title);
                        break;
                    }
                    case SONG:
                    case SONG_FEATURED:
                    case SONG_LIVE: {
                        currentView = song;

                        TextView countdown = (TextView) view.findViewById(R.id.mainview_channel_view_cell_song_livecountdown_textview);
                        // Only live rows show the countdown; other song rows hide it, because the
                        // view may be recycled from a live row.
                        if( cell.type == VLChannelCellType.SONG_LIVE ) {
                            countdown.setVisibility(View.VISIBLE);
                            countdown.setText(cell.song.getTimeRemainingForLive());
                        }
                        else {
                            countdown.setVisibility(View.GONE);
                        }

                        TextView songtitle = (TextView) view.findViewById(R.id.mainview_channel_view_cell_song_songtitle_textview);
                        songtitle.setText(cell.song.title);
                        TextView artist = (TextView) view.findViewById(R.id.mainview_channel_view_cell_song_artist_textview);
                        artist.setText(cell.song.artist);

                        final ImageView backgroundImageView = (ImageView) view.findViewById(R.id.mainview_channel_view_cell_song_background_imageview);
                        // Final copy of the row view, so the share listener can pass it to
                        // VLShareView.
                        final View viewInside = view;
                        // A new listener is set on every bind, so a recycled row shares the song
                        // it shows now, not the one it showed before.
                        view.findViewById(R.id.mainview_channel_view_cell_share_button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                VLShareView.showShare(VLChannelViewFragment.this.getActivity(), viewInside, cell.song, mType);
                            }
                        });

                        // Row height in dp is 100 for featured songs and 50 for other songs.
                        // VLHelpers.pixelsForDP converts it to pixels, and it is set on every bind
                        // so recycled rows do not keep an earlier height.
                        int height = 50;
                        if( cell.type == VLChannelCellType.SONG_FEATURED ) {
                            height = 100;

                            // A featured song uses its channel-featured image when it has one and
                            // its front-screen image otherwise.
                            if( cell.song.getChannelFeaturedImageURL() != null ) {
                                imageLoader.displayImage(cell.song.getChannelFeaturedImageURL(), backgroundImageView);
                                backgroundImageView.setVisibility(View.VISIBLE);
                            }
                            else {
                                imageLoader.displayImage(cell.song.getFrontScreenImageURL(), backgroundImageView);
                                backgroundImageView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            // Clearing the bitmap drops any image left over from a featured row
                            // this view was recycled from.
                            backgroundImageView.setVisibility(View.GONE);
                            backgroundImageView.setImageBitmap(null);
                        }

                        currentView.getLayoutParams().height = VLHelpers.pixelsForDP(height);
                        break;
                    }
                    case EVENT: {
                        currentView = event;
                        ImageView imageLeft = (ImageView)view.findViewById(R.id.mainview_channel_view_cell_event_image_left);
                        ImageView imageRight = (ImageView)view.findViewById(R.id.mainview_channel_view_cell_event_image_right);
                        TextView eventTitleLeft = (TextView)view.findViewById(R.id.mainview_channel_view_cell_event_eventname_left);
                        TextView eventTitleRight = (TextView)view.findViewById(R.id.mainview_channel_view_cell_event_eventname_right);

                        imageLoader.displayImage(cell.imageURL, imageLeft);
                        eventTitleLeft.setText(cell.title);

                        // Tapping an event image starts VLChannelActivity with that event's NID
                        // under EVENT_NID.
                        imageLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(VlippApplication.getContext(), VLChannelActivity.class);
                                intent.putExtra(EVENT_NID, cell.nid);
                                VLChannelViewFragment.this.getActivity().startActivity(intent);
                            }
                        });

                        // A null imageURL2 means the row holds the last of an odd number of
                        // events. The right slot's image, title and click listener are then
                        // cleared, so nothing from a recycled row stays visible or tappable.
                        if( cell.imageURL2 != null ) {
                            imageLoader.displayImage(cell.imageURL2, imageRight);
                            eventTitleRight.setText(cell.title2);
                            imageRight.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(VlippApplication.getContext(), VLChannelActivity.class);
                                    intent.putExtra(EVENT_NID, cell.nid2);
                                    VLChannelViewFragment.this.getActivity().startActivity(intent);
                                }
                            });
                        }
                        else {
                            imageRight.setImageBitmap(null);
                            imageRight.setOnClickListener(null);
                            eventTitleRight.setText("");
                        }
                        break;
                    }
                    case BANNER: {
                        currentView = banner;
                        ImageView bannerImage = (ImageView)view.findViewById(R.id.mainview_channel_view_cell_banner_image);
                        imageLoader.displayImage(cell.imageURL, bannerImage);
                        break;
                    }
                    // These types keep currentView null, so the row shows no section and gets no
                    // click listener.
                    case DESCRIPTION:
                    case EVENT_PHOTOS:
                    case FRONT_CATEGORIES:
                        break;
                }

                // Only the chosen section is shown and made clickable; its listener reads
                // cell.type when tapped.
                if( currentView != null ) {
                    currentView.setVisibility(View.VISIBLE);

                    currentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Song rows open the song through VLModel.pushBravavioViewController,
                            // banner rows open their link in a web view, and other types ignore
                            // the tap; event rows respond through the image listeners set above
                            // instead.
                            switch (cell.type) {
                                case SONG:
                                case SONG_FEATURED:
                                case SONG_LIVE: {
                                    VLModel.pushBravavioViewController(getActivity(), cell.song);
                                    break;
                                }
                                case BANNER: {
                                    Log.i(TAG, "go to link: " + cell.title);
                                    VLModel.pushWebViewController(getActivity(), cell.link);
                                    break;
                                }
                                case CATEGORY:
                                case DESCRIPTION:
                                case EVENT:
                                case EVENT_PHOTOS:
                                case FRONT_CATEGORIES:
                                case HEADER:
                                    break;
                            }
                        }
                    });
                }
            }
            // Returned whether or not a cell was bound.
            return view;
        }
    }
}
