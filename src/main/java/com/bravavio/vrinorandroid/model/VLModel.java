/*
 * Holds the app's content catalogue (songs, events, channels, links, categories, banners and image
 * preload lists) as a process-wide singleton and serves filtered, sorted views of it. Each of
 * seven JSON feeds is handled by its own DataFetcher: the constructor first parses the copy saved
 * in the app's files directory, then the background task downloads the feed from the cached
 * server, parses it and overwrites that copy. Parsing replaces a list only when it changed, or
 * when a reload is forced, and marks the model dirty. Once every list is non-null after a change,
 * images are pre-cached, a local broadcast announces new data and the refresh timer restarts.
 * Static helpers open the web view or the 360 player for a song and count hits on the origin
 * server.
 */
package com.bravavio.vrinorandroid.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.bravavio.library.MTThreesixtyActivity;
import com.bravavio.library.objects.MTVector;
import com.bravavio.library.song.MTSong;
import com.bravavio.vrinorandroid.R;
import com.bravavio.vrinorandroid.VLValues;
import com.bravavio.vrinorandroid.VlippApplication;
import com.bravavio.vrinorandroid.helpers.VLHelpers;
import com.bravavio.vrinorandroid.helpers.VLWebViewActivity;
import com.bravavio.vrinorandroid.model.objects.VLBanner;
import com.bravavio.vrinorandroid.model.objects.VLCategory;
import com.bravavio.vrinorandroid.model.objects.VLChannel;
import com.bravavio.vrinorandroid.model.objects.VLEvent;
import com.bravavio.vrinorandroid.model.objects.VLImagePreload;
import com.bravavio.vrinorandroid.model.objects.VLLink;
import com.bravavio.vrinorandroid.model.objects.VLSong;
import com.bravavio.vrinorandroid.model.objects.wrappers.VLBannerWrapper;
import com.bravavio.vrinorandroid.model.objects.wrappers.VLCategoryWrapper;
import com.bravavio.vrinorandroid.model.objects.wrappers.VLChannelWrapper;
import com.bravavio.vrinorandroid.model.objects.wrappers.VLEventWrapper;
import com.bravavio.vrinorandroid.model.objects.wrappers.VLImagesPreloadWrapper;
import com.bravavio.vrinorandroid.model.objects.wrappers.VLLinkWrapper;
import com.bravavio.vrinorandroid.model.objects.wrappers.VLSongWrapper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VLModel {

    private static final String TAG = "VLModel";
    /**
     * Created eagerly when the class loads, so the first access starts both loading from disk and
     * network and the refresh timer.
     */
    private static VLModel ourInstance = new VLModel();

    /**
     * Both base URLs can be overridden by JVM system properties and fall back to the given
     * defaults; feed downloads use the cached host, hit counting uses the origin host.
     */
    private static final String kSERVER_URL_ORIGIN = System.getProperty("vlipp.server.origin", "http://media-portal.example/");
    private static final String kSERVER_URL_CACHED = System.getProperty("vlipp.server.cached", "http://cache.media-portal.example/");

    /**
     * Each suffix is both the URL path appended to the server base and the file name of the local
     * copy, and processInputStream picks the target list by testing which suffix the fetcher's URL
     * contains.
     */
    private static final String kEVENTS_URL_SUFFIX = "eventsvrinor.json";
    private static final String kCHANNELS_URL_SUFFIX = "channelsvrinor.json";
    private static final String kSONGS_URL_SUFFIX = "songsvrinor.json";
    private static final String kLINKS_URL_SUFFIX = "linksvrinor.json";
    private static final String kCATEGORIES_URL_SUFFIX = "categories.json";
    private static final String kBANNERS_URL_SUFFIX = "bannersvrinor.json";
    private static final String kIMAGES_PRELOAD_URL_SUFFIX = "imagesvrinor.json";
    /**
     * The node id is appended directly after this query prefix by incrementHitCounter.
     */
    private static final String kHITCOUNTER_URL_SUFFIX = "node_increment_hits?nid=";


    /**
     * Each list stays null until its feed has been parsed once, from disk or from the network;
     * null means not loaded yet, not empty.
     */
    private List<VLChannel> mChannels;
    private List<VLEvent> mEvents;
    private List<VLSong> mSongs;
    private List<VLLink> mLinks;
    private List<VLBanner> mBanners;
    private List<VLCategory> mCategories;
    private List<VLImagePreload> mImagesPreload;

    private Timer mTimer;

    /**
     * Set true whenever any list is replaced and cleared only when all seven lists are non-null,
     * so allLoaded stays false while a change is still pending.
     */
    private boolean mShouldReloadLists;

    /**
     * Listeners are kept in registration order and the same listener can be added more than once.
     */
    private ArrayList<VLModelOnNotification> mOnNotification = new ArrayList<>();
    public void registerNotification(VLModelOnNotification onNotification) {
        mOnNotification.add(onNotification);
    }
    interface VLModelOnNotification {
        void listsUpdated();
        void goToChannel();
    }

    public static VLModel sharedSingleton() {
        return ourInstance;
    }

    /**
     * Runs once, from the static initialiser of ourInstance.
     */
    private VLModel() {
        loadJSONs(false);
        startTimer();
    }

    /**
     * Cancels any previous timer first, so each call leaves a single repeating schedule. The
     * period depends on the state at call time: 10 seconds while some list is missing or a change
     * is pending, 5 minutes once everything is loaded. processInputStream calls this again after a
     * complete load, which moves polling from the short to the long period.
     */
    private void startTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
        mTimer = new Timer();
        int smallTimer = 10000;
        int longTimer = 300000;
        int timer;
        if (allLoaded()) {
            timer = longTimer;
        } else {
            timer = smallTimer;
        }
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                loadJSONs(false);
            }
        }, timer, timer);
    }

    /**
     * Starts one DataFetcher per feed, seven in all. Each fetcher reads its disk copy
     * synchronously in its constructor on the calling thread, before execute queues the network
     * download. forceReload makes every parsed feed replace its list even when equal, which sets
     * mShouldReloadLists and leads to a new broadcast once all lists are present.
     */
    public void loadJSONs(Boolean forceReload) {
        Log.i(TAG, "LoadingJSONs");
        String[] urlSuffix = new String[]{
                kSONGS_URL_SUFFIX,
                kEVENTS_URL_SUFFIX,
                kCHANNELS_URL_SUFFIX,
                kLINKS_URL_SUFFIX,
                kCATEGORIES_URL_SUFFIX,
                kBANNERS_URL_SUFFIX,
                kIMAGES_PRELOAD_URL_SUFFIX
        };
        for (String url_suffix : urlSuffix) {
            DataFetcher feeder = new DataFetcher(url_suffix, forceReload);
            feeder.execute();
        }
    }

    /**
     * True only when all seven lists are non-null and no replacement is waiting to be announced.
     */
    public boolean allLoaded() {
        if (!mShouldReloadLists
                && mSongs != null
                && mEvents != null
                && mChannels != null
                && mLinks != null
                && mCategories != null
                && mBanners != null
                && mImagesPreload != null) {
            return true;
        }
        return false;
    }

    /**
     * Asks the image loader to fetch every URL of every preload entry so later screens can show
     * them from its cache; the listener only forwards to the default completion handling.
     */
    private void preCacheImages() {
        if (mImagesPreload != null) {
            ImageLoader loader = ImageLoader.getInstance();
            for (VLImagePreload image : mImagesPreload) {
                for (String imagePath : image.getImageUrls()) {
                    loader.loadImage(imagePath, new SimpleImageLoadingListener(){
                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                        }
                    });
                }
            }
        }
    }

    /**
     * One instance handles one feed, named by mURL, and is used for a single execute call.
     */
    private class DataFetcher extends AsyncTask {

        /**
         * When true, a parsed feed replaces the stored list even if it compares equal.
         */
        private boolean mForceReload;
        public DataFetcher(String url_suffix, boolean forceReload) {
            mURL = url_suffix;
            mForceReload = forceReload;
            // Runs before execute, so stored data is available even when the network fetch fails
            // or the device is offline.
            loadCachedFile();
        }

        /**
         * A missing file is silently skipped. A JSON error in the stored copy is logged and the
         * stream is still closed; the network fetch can then replace it.
         */
        private void loadCachedFile() {
            InputStream cachedStream = loadFile();
            if (cachedStream != null) {
                Log.i(TAG, "cached " + mURL);
                try {
                    processInputStream(cachedStream);
                } catch (JsonParseException e) {
                    Log.e(TAG, "cached file error: " + e.getLocalizedMessage());
                }
                try {
                    cachedStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "error closing cached file: " + e.getLocalizedMessage());
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // we keep connection open while processing
            if (VLHelpers.isReachable()) {
                try {
                    // Example: kSERVER_URL_CACHED plus "songsvrinor.json" gives the full songs
                    // feed URL on the cached host.
                    URL u = new URL(kSERVER_URL_CACHED + mURL);
                    HttpURLConnection urlConnection = (HttpURLConnection)u.openConnection();
                    try {
                        Log.i(TAG, "server " + mURL);
                        // The body is buffered once and wrapped in two separate byte streams,
                        // because a stream can only be read once but is needed both for parsing
                        // and for saving.
                        ByteArrayOutputStream baos = getInputStreamCopy(urlConnection.getInputStream());
                        // Parsing runs before saving, so a JsonParseException jumps to the catch
                        // below and the malformed body never overwrites the last good disk copy.
                        processInputStream(new ByteArrayInputStream(baos.toByteArray()));
                        saveFile(new ByteArrayInputStream(baos.toByteArray()));
                    } finally {
                        // The finally block disconnects even when reading, parsing or saving
                        // throws.
                        urlConnection.disconnect();
                    }

                } catch (IOException | JsonParseException e) {
                    Log.e(TAG, "JSON error: " + e.getLocalizedMessage());
                }
            }

            return null;
        }

        /**
         * Called both for the disk copy (constructor thread) and the network body (background
         * thread). A feed that parses to null leaves its list as it was. An unchanged feed, judged
         * with List.equals on the element type, changes nothing unless mForceReload is set.
         */
        private void processInputStream(InputStream inputStream) {
            Reader reader = new InputStreamReader(inputStream);

            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();

            if (mURL.contains(kSONGS_URL_SUFFIX)) {
                VLSongWrapper jobjects = gson.fromJson(reader, VLSongWrapper.class);
                if (jobjects != null) {
                    // Example: the first parse, with mSongs null, always assigns; a later
                    // identical download is skipped; a download differing in any element replaces
                    // the list and marks the model dirty.
                    if (mSongs == null || !mSongs.equals(jobjects.nodes) || mForceReload) {
                        mSongs = jobjects.nodes;
                        mShouldReloadLists = true;
                        Log.i(TAG, "reload -> songs");
                    }
                }
            } else if (mURL.contains(kEVENTS_URL_SUFFIX)) {
                VLEventWrapper jobjects = gson.fromJson(reader, VLEventWrapper.class);
                if (jobjects != null) {
                    if (mEvents == null || !mEvents.equals(jobjects.nodes) || mForceReload) {
                        mEvents = jobjects.nodes;
                        mShouldReloadLists = true;
                        Log.i(TAG, "reload -> events");
                    }
                }
            } else if (mURL.contains(kCHANNELS_URL_SUFFIX)) {
                VLChannelWrapper jobjects = gson.fromJson(reader, VLChannelWrapper.class);
                if (jobjects != null) {
                    if (mChannels == null || !mChannels.equals(jobjects.nodes) || mForceReload) {
                        mChannels = jobjects.nodes;
                        mShouldReloadLists = true;
                        Log.i(TAG, "reload -> channels");
                    }
                }
            } else if (mURL.contains(kLINKS_URL_SUFFIX)) {
                VLLinkWrapper jobjects = gson.fromJson(reader, VLLinkWrapper.class);
                if (jobjects != null) {
                    if (mLinks == null || !mLinks.equals(jobjects.nodes) || mForceReload) {
                        mLinks = jobjects.nodes;
                        mShouldReloadLists = true;
                        Log.i(TAG, "reload -> links");
                    }
                }
            } else if (mURL.contains(kCATEGORIES_URL_SUFFIX)) {
                VLCategoryWrapper jobjects = gson.fromJson(reader, VLCategoryWrapper.class);
                if (jobjects != null) {
                    if (mCategories == null || !mCategories.equals(jobjects.nodes) || mForceReload) {
                        mCategories = jobjects.nodes;
                        mShouldReloadLists = true;
                        Log.i(TAG, "reload -> categories");
                    }
                }
            } else if (mURL.contains(kBANNERS_URL_SUFFIX)) {
                VLBannerWrapper jobjects = gson.fromJson(reader, VLBannerWrapper.class);
                if (jobjects != null) {
                    if (mBanners == null || !mBanners.equals(jobjects.nodes) || mForceReload) {
                        mBanners = jobjects.nodes;
                        mShouldReloadLists = true;
                        Log.i(TAG, "reload -> banners");
                    }
                }
            } else if (mURL.contains(kIMAGES_PRELOAD_URL_SUFFIX)) {
                VLImagesPreloadWrapper jobjects = gson.fromJson(reader, VLImagesPreloadWrapper.class);
                if (jobjects != null) {
                    if (mImagesPreload == null || !mImagesPreload.equals(jobjects.nodes) || mForceReload) {
                        mImagesPreload = jobjects.nodes;
                        mShouldReloadLists = true;
                        Log.i(TAG, "reload -> images");
                    }
                }
            }

            // This check mirrors allLoaded but needs the dirty flag to be true, so it fires once
            // per batch of changes, and only after the last missing list arrives. Example: on
            // first launch six feeds parse but the broadcast waits until the seventh list is set.
            if (mShouldReloadLists
                    && mSongs != null
                    && mEvents != null
                    && mChannels != null
                    && mLinks != null
                    && mCategories != null
                    && mBanners != null
                    && mImagesPreload != null) {
                Log.e(TAG, "ALL LOADED");
                // Cleared before startTimer so that allLoaded returns true there and the long 5
                // minute period is chosen.
                mShouldReloadLists = false;
                preCacheImages();
                postReloadListsNotification();
                startTimer();
            }
        }

        private void postReloadListsNotification() {
            // Sent through LocalBroadcastManager, so only receivers inside this app registered for
            // VLNOTIFICATION_MODEL_DATA_CHANGE see it.
            Intent intent = new Intent(VLValues.VLNOTIFICATION_MODEL_DATA_CHANGE);
            LocalBroadcastManager.getInstance(VlippApplication.getContext()).sendBroadcast(intent);
        }

        private String mURL;

        /**
         * The local copy lives directly in the app's private files directory under the feed's
         * suffix, e.g. "linksvrinor.json".
         */
        private File getFile() {
            Context context = VlippApplication.getContext();
            if (context == null) {
                Log.e(TAG, "NO CONTEXT TO GET FILES");
                return null;
            }

            return new File(context.getFilesDir(), mURL);
        }

        /**
         * Returns null when the file does not exist yet, which loadCachedFile treats as no stored
         * data.
         */
        private InputStream loadFile() {
            BufferedInputStream bis = null;
            try {
                FileInputStream fis = new FileInputStream(getFile());
                bis = new BufferedInputStream(fis);
            } catch(FileNotFoundException e) {
                // doesnt exist doesnt matter do nothing
            }
            return bis;
        }

        /**
         * Copies in 4 KB chunks and replaces any earlier copy; any error is logged and leaves a
         * partial or unchanged file.
         */
        private void saveFile(InputStream inputStream) {
            try {
                byte buf[] = new byte[1024 * 4];
                int len;
                OutputStream o = new FileOutputStream(getFile());
                while ((len = inputStream.read(buf)) != -1) {
                    o.write(buf, 0, len);
                }
                o.close();
            } catch (Exception e) {
                Log.e(TAG, "error saving file: " + e.getLocalizedMessage());
            }
        }

        // reads the whole stream into memory so it can be both parsed and saved
        private ByteArrayOutputStream getInputStreamCopy(InputStream inp) throws IOException {
            ByteArrayOutputStream baos;
            try {
                baos = new ByteArrayOutputStream();
                byte buffer[] = new byte[1024];
                int len;

                while((len = inp.read(buffer)) > -1) {
                    baos.write(buffer, 0, len);
                }
                baos.flush();
            } catch (IOException e) {
                Log.e(TAG, "error copying input buffer " + e.getLocalizedMessage());
                throw e;
            }
            return baos;
        }
    }

    /**
     * Fire-and-forget: the caller gets no result, and failures of any kind are only logged on the
     * worker thread.
     */
    public static void incrementHitCounter(final int nid) {
        // the request is only sent once the response is asked for, which can't be on the main thread
        new Thread(new Runnable() {
            public void run() {
                try {
                    URL url = new URL(kSERVER_URL_ORIGIN + kHITCOUNTER_URL_SUFFIX + nid);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.getResponseCode();
                    Log.i(TAG, "incremented nid: " + nid);
                    urlConnection.disconnect();
                } catch (Exception x) {
                    Log.e(TAG, "error incrementing hits: " + x.getLocalizedMessage());
                }
            }
        }).start();
    }

    //region getters for each, maps, filters

    public VLChannel getChannel(int nid) {
        if (mChannels != null) {
            for (VLChannel channel : mChannels) {
                if (channel.nid == nid) {
                    return channel;
                }
            }

        }
        return null;
    }

    /**
     * Returns a new list, empty when events are not loaded, holding events whose parentchannel
     * equals the id, in feed order.
     */
    public ArrayList<VLEvent> getEventsForChannel(int channelNID) {
        ArrayList<VLEvent> events = new ArrayList<>();
        if (mEvents != null) {
            for (VLEvent event : mEvents) {
                if (event.parentchannel == channelNID) {
                    events.add(event);
                }
            }
        }
        return events;
    }

    /**
     * Returns the event whose nid equals the song's event field, or null when none matches or
     * events are not loaded.
     */
    public VLEvent getEventForSong(VLSong song) {
        if (mEvents != null) {
            for (VLEvent event : mEvents) {
                if (event.nid == song.event) {
                    return event;
                }
            }
        }
        return null;
    }

    // channel nid 143 is the front screen, which takes songs of every channel
    private ArrayList<VLSong> getSongsForChannel(int channelNID, boolean includeLive) {
        ArrayList<VLSong> songs = new ArrayList<>();
        if (mSongs != null) {
            for (VLSong song : mSongs) {
                if (song.channel == channelNID
                        || channelNID == VLValues.VLVALUES_HOME_CHANNEL_NID) {
                    if (includeLive
                            || !song.isLive()) {
                        songs.add(song);
                    }
                }
            }
        }
        return songs;
    }

    /**
     * Builds on the unfiltered channel list and keeps only live songs, so for the home channel
     * this is every live song.
     */
    public ArrayList<VLSong> getSongsLiveForChannel(int channelNID) {
        ArrayList<VLSong> songs = new ArrayList<>();
        for (VLSong song : getSongsForChannel(channelNID, true)) {
            if (song.isLive()) {
                songs.add(song);
            }
        }
        return songs;
    }

    /**
     * Live songs are excluded first. On the home channel the front screen flag and weight decide
     * membership and order, elsewhere the channel screen flag and weight do; in both cases the
     * highest weight comes first. Example: weights 2, 9 and 5 are returned as 9, 5, 2.
     */
    public ArrayList<VLSong> getSongsFeaturedForChannel(final int channelNID) {
        ArrayList<VLSong> songs = new ArrayList<>();
        for (VLSong song : getSongsForChannel(channelNID, false)) {
            if (channelNID == VLValues.VLVALUES_HOME_CHANNEL_NID) {
                if (song.isFeaturedFrontScreen()) {
                    songs.add(song);
                }
            } else {
                if (song.isFeaturedChannelScreen()) {
                    songs.add(song);
                }
            }
        }
        Collections.sort(songs, new Comparator<VLSong>() {
            public int compare(VLSong s1, VLSong s2) {
                if (channelNID == VLValues.VLVALUES_HOME_CHANNEL_NID) {
                    return s2.frontscreenweight - s1.frontscreenweight;
                }
                return s2.featuredchannelweight - s1.featuredchannelweight;
            }
        });
        return songs;
    }

    /**
     * Sorted newest first by postdate, live songs excluded; the returned list is freshly built, so
     * sorting it does not reorder mSongs.
     */
    public ArrayList<VLSong> getSongsNewForChannel(int channelNID) {
        ArrayList<VLSong> songs = getSongsForChannel(channelNID, false);
        Collections.sort(songs, new Comparator<VLSong>() {
            public int compare(VLSong s1, VLSong s2) {
                return s2.postdate - s1.postdate;
            }
        });
        return songs;
    }

    /**
     * Sorted by hits from highest to lowest; Collections.sort is stable, so songs with equal hits
     * keep their feed order.
     */
    public ArrayList<VLSong> getSongsMostPopularForChannel(int channelNID) {
        ArrayList<VLSong> songs = getSongsForChannel(channelNID, false);
        Collections.sort(songs, new Comparator<VLSong>() {
            public int compare(VLSong s1, VLSong s2) {
                return (s2.hits- s1.hits);
            }
        });
        return songs;
    }

    /**
     * A banner matches when either its channel or its event field equals the id, so one id can
     * select both kinds.
     */
    public ArrayList<VLBanner> getBannersForNID(int nid) {
        ArrayList<VLBanner> banners = new ArrayList<>();
        if (mBanners != null) {
            for (VLBanner banner : mBanners) {
                if (banner.channeltoappearin == nid
                    || banner.eventtoappearin == nid) {
                    banners.add(banner);
                }
            }
        }
        // the highest weight is placed first, so that the lower weights' positions stay where they were
        Collections.sort(banners, new Comparator<VLBanner>() {
            public int compare(VLBanner b1, VLBanner b2) {
                return b2.weight - b1.weight;
            }
        });
        return banners;
    }

    /**
     * Exact, case-sensitive name match; returns the first match, or null when none matches or
     * categories are not loaded, logging the second case.
     */
    public VLCategory getCategoryWithName(String name) {
        if (mCategories != null)
        {
            for (VLCategory category : mCategories) {
                if (category.name.equals(name)) {
                    return category;
                }
            }
        } else  {
            Log.e(TAG, "categories null");
        }
        return null;
    }

    /**
     * Matching on the event's category string is exact; results are ordered by title with
     * String.compareTo, which is case-sensitive, so "Zed" sorts before "alpha". With no events
     * loaded the empty list is returned.
     */
    public ArrayList<VLEvent> getEventsForCategory(String categoryName) {
        ArrayList<VLEvent> events = new ArrayList<>();
        if (mEvents != null)
        {
            for (VLEvent event : mEvents) {
                if (event.category.equals(categoryName)) {
                    events.add(event);
                }
            }
            Collections.sort(events, new Comparator<VLEvent>() {
                public int compare(VLEvent e1, VLEvent e2) {
                    return (e1.title).compareTo(e2.title);
                }
            });
        }
        return events;
    }

    /**
     * Same linear lookup as getChannel but over events; null when absent.
     */
    public VLEvent getEvent(int nid) {
        if (mEvents != null) {
            for (VLEvent event : mEvents) {
                if (event.nid == nid) {
                    return event;
                }
            }
        }
        return null;
    }

    /**
     * Returns songs whose event field equals the id, in feed order; empty if none or songs are not
     * loaded.
     */
    public ArrayList<VLSong> getSongsForEvent(int eventNID) {
        ArrayList<VLSong> songs = new ArrayList<>();
        if (mSongs != null) {
            for (VLSong song : mSongs) {
                if (song.event == eventNID) {
                    songs.add(song);
                }
            }
        }
        return songs;
    }

    /**
     * Output order follows the requested ids, not the feed. Each id takes only the first matching
     * song; unknown ids are skipped and a repeated id adds the song again. Example: ids [7, 3, 7]
     * yield song 7, song 3, song 7 when both exist.
     */
    public ArrayList<VLSong> getSongsWithNIDs(ArrayList<Integer> nids) {
        ArrayList<VLSong> songs = new ArrayList<>();
        if (nids != null && mSongs != null) {
            for (Integer nid : nids) {
                for (VLSong song : mSongs) {
                    Log.i(TAG, "nid: " + nid + " songnid: " + song.nid);
                    if (song.nid == nid) {
                        songs.add(song);
                        break;
                    }
                }
            }
        }
        return songs;
    }

    /**
     * Derives categories from the events, not from mCategories: each distinct category string is
     * kept once, in order of first appearance.
     */
    public ArrayList<String> getCategories() {
        ArrayList<String> categories = new ArrayList<>();
        if (mEvents != null) {
            for (VLEvent event : mEvents) {
                boolean exists = false;
                for (String category : categories) {
                    if (category.equals(event.category)) {
                        exists = true;
                    }
                }
                if (!exists) {
                    categories.add(event.category);
                }
            }
        }
        return categories;
    }

    /**
     * Returns a new list holding the same link objects, so callers can add or remove entries
     * without touching mLinks.
     */
    public ArrayList<VLLink> getLinks() {
        ArrayList<VLLink> links = new ArrayList<>();
        if (mLinks != null) {
            for (VLLink link : mLinks) {
                links.add(link);
            }
        }
        return links;
    }

    /**
     * Same shallow copy as getLinks, for channels.
     */
    public ArrayList<VLChannel> getChannels() {
        ArrayList<VLChannel> channels = new ArrayList<>();
        if (mChannels != null) {
            for (VLChannel channel : mChannels) {
                channels.add(channel);
            }
        }
        return channels;
    }

    /**
     * Returns the channel's position in feed order. When the id is absent the result equals the
     * channel count, and it is 0 when channels are not loaded. Example: with three channels and an
     * unknown id the result is 3.
     */
    public int getChannelNIDIndex(int nid) {
        int idx = 0;
        if (mChannels!= null) {
            for (VLChannel channel : mChannels) {
                if (channel.nid == nid) {
                    return idx;
                }
                idx++;
            }
        }
        return idx;
    }

    //endregion

    public static void pushWebViewController(Activity context, String url) {

        // URLs of five characters or fewer are ignored without any message.
        if (url.length() > 5) {
            Intent myIntent = new Intent(context, VLWebViewActivity.class);
            myIntent.putExtra(VLWebViewActivity.EXTRA_URL, url);
            context.startActivity(myIntent);
        }
    }

    /**
     * Checks connectivity and the video URL first, then for live songs the live window, and only
     * then counts a hit and opens the 360 player with a song built from this entry.
     */
    public static void pushBravavioViewController(Activity context, VLSong vlsong) {
        Log.i(TAG, "play song: " + vlsong.title + "url: " + vlsong.videourl);

        if (!VLHelpers.isReachable()) {
            VLHelpers.toast(context, context.getResources().getString(R.string.mtthreesixty_error_noconnection));
        } else if (vlsong.videourl.length() < 5) {
            VLHelpers.toast(context, context.getResources().getString(R.string.mtthreesixty_error_noconnection));
        } else {
            if (vlsong.isLive()) {
                // getTimeRemainingForLive is compared to "ended" and "live"; any other value is
                // treated as the stream not having started yet.
                String verify = vlsong.getTimeRemainingForLive();
                if (verify.equals("ended")) {
                    // An ended live stream gets a different message when a recording is available
                    // afterwards, but the player is not opened in either case.
                    if (vlsong.hasVODafterLive()) {
                        VLHelpers.toast(context, context.getResources().getString(R.string.mtthreesixty_error_live_ended_vod));
                    } else {
                        VLHelpers.toast(context, context.getResources().getString(R.string.mtthreesixty_error_live_ended));
                    }
                    return;
                } else if (!verify.equals("live")) {
                    VLHelpers.toast(context, context.getResources().getString(R.string.mtthreesixty_error_live_notyet));
                    return;
                }
            }

            // The hit is counted only after every check passed, right before the player starts.
            incrementHitCounter(vlsong.nid);
            MTSong song = new MTSong();

            song.setCameraCount(vlsong.cameracount);
            song.setVideoURL(vlsong.videourl);
            song.setLIVE(vlsong.isLive());
            // Live and VOD are always set as opposites from the same isLive result.
            song.setVOD(!vlsong.isLive());

            // Eight angle entries, all (90, 0, 0), are supplied whatever cameracount is.
            ArrayList<MTVector> angles = new ArrayList<>();
            angles.add(new MTVector(90, 0, 0));
            angles.add(new MTVector(90, 0, 0));
            angles.add(new MTVector(90, 0, 0));
            angles.add(new MTVector(90, 0, 0));
            angles.add(new MTVector(90, 0, 0));
            angles.add(new MTVector(90, 0, 0));
            angles.add(new MTVector(90, 0, 0));
            angles.add(new MTVector(90, 0, 0));
            song.setAngles(angles);

            if (vlsong.hasFootprint()) {
                Log.i(TAG, "hs foot");
                song.setFootprint(R.drawable.vlfootprint);
            }

            Intent myIntent = new Intent(context, MTThreesixtyActivity.class);
            // The cast selects the Parcelable overload of putExtra for the song.
            myIntent.putExtra(MTThreesixtyActivity.EXTRA_SONG, (Parcelable) song);
            context.startActivity(myIntent);
        }
    }

    /**
     * Broadcasts a channel change request with the node id as an extra; which screen reacts
     * depends on receivers registered for VLNOTIFICATION_CHANNEL_CHANGE.
     */
    public static void goToChannel(int nid) {
        Intent c = new Intent(VLValues.VLNOTIFICATION_CHANNEL_CHANGE);
        c.putExtra(VLValues.VLNOTIFICATION_CHANNEL_CHANGE_MESSAGE_NID, nid);
        LocalBroadcastManager.getInstance(VlippApplication.getContext()).sendBroadcast(c);
    }
}
