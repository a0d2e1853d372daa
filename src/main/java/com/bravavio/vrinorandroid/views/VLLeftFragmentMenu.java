/*
 * Builds the left slide-out menu as a single scrolling list and rebuilds it whenever user or model
 * data changes. onCreateView inflates the layout, registers a local broadcast receiver and fills
 * the ListView. getData turns the login state and the shared model's categories, live songs and
 * links into an ordered flat list of cell records. The adapter shows exactly one of six sub-views
 * per row, chosen by the cell's type, and attaches a tap handler that dispatches on the cell's
 * action. The receiver is unregistered in onDestroyView and onDestroy, and each broadcast reloads
 * the list through the weakly held view.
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
import android.widget.ListView;
import android.widget.TextView;

import com.bravavio.vrinorandroid.R;
import com.bravavio.vrinorandroid.VLValues;
import com.bravavio.vrinorandroid.VlippApplication;
import com.bravavio.vrinorandroid.model.VLModel;
import com.bravavio.vrinorandroid.model.VLUser;
import com.bravavio.vrinorandroid.model.objects.VLLink;
import com.bravavio.vrinorandroid.model.objects.VLSong;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VLLeftFragmentMenu extends Fragment {
    private static final String TAG = "VLLeftFragmentMenu";

    /**
     * Plain record for one menu row. type picks the sub-view that getView shows, and action picks
     * what a tap does. song is set only on live song rows and url only on link rows. action starts
     * as BRG_DEFAULT, and the click switch has no case for it, so tapping a header, group title or
     * footer row does nothing.
     */
    class VLBurgerCell {
        VLBurgerCellType    type;
        String              title;
        VLBurgerCellAction  action = VLBurgerCellAction.BRG_DEFAULT;
        VLSong              song;
        String              url;
    }

    /**
     * Tells the tap handler in getView which screen or user operation to start for a row.
     */
    enum VLBurgerCellAction {
        BRG_DEFAULT,
        BRG_LOGIN,
        BRG_SIGNUP,
        BRG_LOGOUT,
        BRG_FAVORITES,
        BRG_CATEGORY,
        BRG_SONG,
        BRG_LINK,
    }

    /**
     * Each value maps to one sub-view of the row layout in getView. NORMAL_CELL_CATEGORY and
     * NORMAL_CELL_LINK share the same normal-cell sub-view and differ only in their action.
     */
    enum VLBurgerCellType {
        HEADER,
        GROUP_TITLE,
        NORMAL_CELL_CATEGORY,
        NORMAL_CELL_LINK,
        NORMAL_CELL_SONG,
        FOOTER,
        PRS,
    }

    /**
     * Held weakly so that the receiver, which outlives individual views, does not keep an inflated
     * view alive. reloadLists reads the view back through it.
     */
    WeakReference<View> mView = null;

    @Override
    public void onDestroy() {
        // Unregisters the same receiver that onCreateView registered for both notification
        // actions.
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
        // Inflated with no parent, so it is not attached here; the fragment manager attaches the
        // returned view.
        View view = inflater.inflate(R.layout.leftburger_mainview, null);
        this.mView = new WeakReference<View>(view);

        // The same receiver is registered for two actions, so either a user change (login or
        // logout) or a model change triggers a full rebuild. Registration repeats on every view
        // creation, which pairs with the unregister in onDestroyView.
        LocalBroadcastManager.getInstance(VlippApplication.getContext()).registerReceiver(mMessageReceiver, new IntentFilter(VLValues.VLNOTIFICATION_USER_DATA_CHANGE));
        LocalBroadcastManager.getInstance(VlippApplication.getContext()).registerReceiver(mMessageReceiver, new IntentFilter(VLValues.VLNOTIFICATION_MODEL_DATA_CHANGE));

        // First fill of the list. Later fills come only from the receiver.
        reloadLists(view);

        return view;
    }

    private void reloadLists(View v)
    {
        // Replaces the whole adapter rather than updating the old one, so every reload reflects
        // the current login state and model contents. The resource id 0 is never used for
        // inflation, because getView inflates its own row layout.
        ListView listView = (ListView)v.findViewById(R.id.leftburger_main_listview);
        listView.setAdapter(new VLBurgerCellAdapter(VlippApplication.getContext(), 0, this.getData()));
    }

    /**
     * Order is header, account title, two account rows, categories title, the categories, an
     * optional live-stream group, links title, the links, then the footer. Example: logged out,
     * two categories, no live songs, one link gives header, account title, login, signup,
     * categories title, two category rows, links title, link row and footer, which is 10 cells.
     */
    private ArrayList<VLBurgerCell> getData() {
        ArrayList<VLBurgerCell> l = new ArrayList<VLBurgerCell>();

        // TOP HEADER CELL
        {
            VLBurgerCell d = new VLBurgerCell();
            d.type = VLBurgerCellType.HEADER;
            l.add(d);
        }

        // MY ACCOUNT TITLE
        {
            VLBurgerCell d = new VLBurgerCell();
            d.type = VLBurgerCellType.GROUP_TITLE;
            d.title = getResources().getString(R.string.burgermenu_myaccounttitle);
            l.add(d);
        }


        // MY ACCOUNT CELLS (FAVORITES/LOGOUT OR LOGIN/SIGNUP)
        if (VLUser.sharedSingleton().isLoggedIn()) {
            {
                // Both login branches add exactly two rows: favorites and logout when logged in,
                // login and signup otherwise. The account group therefore always has two entries.
                VLBurgerCell d = new VLBurgerCell();
                d.type = VLBurgerCellType.NORMAL_CELL_CATEGORY;
                d.action = VLBurgerCellAction.BRG_FAVORITES;

                d.title = getResources().getString(R.string.burgermenu_favorites);
                l.add(d);
            }
            {
                VLBurgerCell d = new VLBurgerCell();
                d.type = VLBurgerCellType.NORMAL_CELL_CATEGORY;
                d.action = VLBurgerCellAction.BRG_LOGOUT;

                d.title = getResources().getString(R.string.burgermenu_logout);
                l.add(d);
            }



        } else {
            {
                VLBurgerCell d = new VLBurgerCell();
                d.type = VLBurgerCellType.NORMAL_CELL_CATEGORY;
                d.action = VLBurgerCellAction.BRG_LOGIN;

                d.title = getResources().getString(R.string.burgermenu_login);
                l.add(d);
            }
            {
                VLBurgerCell d = new VLBurgerCell();
                d.type = VLBurgerCellType.NORMAL_CELL_CATEGORY;
                d.action = VLBurgerCellAction.BRG_SIGNUP;

                d.title = getResources().getString(R.string.burgermenu_signup);
                l.add(d);
            }
        }

        // CATEGORY TITLE
        {
            VLBurgerCell d = new VLBurgerCell();
            d.type = VLBurgerCellType.GROUP_TITLE;
            d.title = getResources().getString(R.string.burgermenu_categories);
            l.add(d);
        }

        // CATEGORIES CELL
        for (String category : VLModel.sharedSingleton().getCategories()) {
            // Categories are plain strings. The same string is both the row label and the value
            // passed to the channel screen on tap.
            VLBurgerCell d = new VLBurgerCell();
            d.type = VLBurgerCellType.NORMAL_CELL_CATEGORY;
            d.action = VLBurgerCellAction.BRG_CATEGORY;
            d.title = category;
            l.add(d);
        }


        // LIVE STREAMS TITLE + ITEMS
        ArrayList<VLSong> liveStream = VLModel.sharedSingleton().getSongsLiveForChannel(VLValues.VLVALUES_HOME_CHANNEL_NID);
        // Both the title and the song rows are added only when the home channel has at least one
        // live song. With none, the whole group is left out.
        if (liveStream.size() > 0)
        {
            VLBurgerCell d = new VLBurgerCell();
            d.type = VLBurgerCellType.GROUP_TITLE;
            d.title = getResources().getString(R.string.burgermenu_livestreams);
            l.add(d);

            for (VLSong song : liveStream) {
                VLBurgerCell dSong = new VLBurgerCell();
                dSong.type = VLBurgerCellType.NORMAL_CELL_SONG;
                dSong.action = VLBurgerCellAction.BRG_SONG;
                dSong.title = song.title;
                // The song reference is needed later, both for the countdown text in getView and
                // for starting playback on tap.
                dSong.song = song;
                l.add(dSong);
            }
        }


        // LINKS TITLE
        {
            VLBurgerCell d = new VLBurgerCell();
            d.type = VLBurgerCellType.GROUP_TITLE;
            d.title = getResources().getString(R.string.burgermenu_links);
            l.add(d);
        }

        // LINKS CELL
        for (VLLink link : VLModel.sharedSingleton().getLinks()) {
            // Link rows keep the url so that the tap handler can open it in the web view screen.
            VLBurgerCell d = new VLBurgerCell();
            d.type = VLBurgerCellType.NORMAL_CELL_LINK;
            d.action = VLBurgerCellAction.BRG_LINK;
            d.title = link.title;
            d.url = link.url;
            l.add(d);
        }

        // BOTTOM FOOTER CELL
        {
            // Footer is always the last row, after the links.
            VLBurgerCell d = new VLBurgerCell();
            d.type = VLBurgerCellType.FOOTER;
            l.add(d);
        }

        return l;
    }

    /**
     * Binds cell records to rows that all come from one shared layout, showing only the sub-view
     * that matches each cell's type.
     */
    private class VLBurgerCellAdapter extends ArrayAdapter<VLBurgerCell> {

        private VLBurgerCellAdapter(Context context, int textViewResourceId, List<VLBurgerCell> objects) {
            super(context, textViewResourceId, objects);
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row may still show the previous cell's sub-view and text, which is why
            // every sub-view is reset below before binding.
            View v = convertView;
            final VLBurgerCell cell = getItem(position);

            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.leftburger_cell, null);

            }

            // When getItem returns null, the row is returned unchanged, with whatever state it
            // last had.
            if (cell != null) {

                View header = v.findViewById(R.id.leftburger_cell_header);
                View grouptitle = v.findViewById(R.id.leftburger_cell_group_title);
                View normalcell = v.findViewById(R.id.leftburger_cell_normal_cell);
                View normalcellsong = v.findViewById(R.id.leftburger_cell_song_cell);
                View footer = v.findViewById(R.id.leftburger_cell_footer);
                View prs = v.findViewById(R.id.leftburger_cell_prs);

                ArrayList<View> list = new ArrayList<View>();
                list.add(header);
                list.add(grouptitle);
                list.add(normalcell);
                list.add(normalcellsong);
                list.add(footer);
                list.add(prs);

                // Hides all six sub-views first. Without this, a recycled row could show two
                // sub-views at once.
                for(View view: list) {
                    view.setVisibility(View.GONE);
                }

                View goodView = null;

                switch (cell.type) {
                    case NORMAL_CELL_CATEGORY:
                        goodView = normalcell;

                        ((TextView)v.findViewById(R.id.leftburger_cell_normal_cell_textview)).setText(cell.title);
                        break;
                    case NORMAL_CELL_LINK:
                        goodView = normalcell;

                        ((TextView)v.findViewById(R.id.leftburger_cell_normal_cell_textview)).setText(cell.title);
                        break;
                    case NORMAL_CELL_SONG:
                        goodView = normalcellsong;

                        ((TextView)v.findViewById(R.id.leftburger_cell_song_cell_textview)).setText(cell.title);
                        ((TextView)v.findViewById(R.id.leftburger_cell_song_cell_countdown_textview)).setText(cell.song.getTimeRemainingForLive());
                        break;
                    case GROUP_TITLE:
                        goodView = grouptitle;

                        ((TextView)v.findViewById(R.id.leftburger_cell_group_title_textview)).setText(cell.title);
                        break;
                    case HEADER:
                        goodView = header;
                        break;
                    case FOOTER:
                        goodView = footer;
                        break;
                    case PRS:
                        goodView = prs;
                        break;

                    default:
                        break;
                }

                // The listener goes on the visible sub-view and is replaced on every bind, so a
                // recycled view always acts on its current cell. The final cell variable is what
                // the listener captures.
                if (goodView != null) {
                    goodView.setVisibility(View.VISIBLE);
                    goodView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Each action either starts a user flow, opens a screen from the
                            // hosting activity, or logs out. Logging out presumably changes user
                            // data and leads to a reload through the receiver.
                            switch (cell.action) {
                                case BRG_LOGIN:
                                    Log.i(TAG, "go to login");
                                    VLUser.sharedSingleton().showLogin(VLLeftFragmentMenu.this.getActivity());
                                    break;
                                case BRG_LOGOUT:
                                    VLUser.sharedSingleton().logout();
                                    break;
                                case BRG_SIGNUP:
                                    VLUser.sharedSingleton().showSignUp(VLLeftFragmentMenu.this.getActivity());
                                    break;
                                case BRG_CATEGORY:
                                    Log.i(TAG, "go to category: " + cell.title);
                                    Intent intent = new Intent(VlippApplication.getContext(), VLChannelActivity.class);
                                    // The category title is the only data passed, under
                                    // VLChannelActivity.CATEGORY_STRING.
                                    intent.putExtra(VLChannelActivity.CATEGORY_STRING, cell.title);
                                    Log.i(TAG, "start intent from fragmen");
                                    getActivity().startActivity(intent);
                                    break;
                                case BRG_FAVORITES:
                                    Log.i(TAG, "go to favorites");
                                    Intent intentToFav = new Intent(VlippApplication.getContext(), VLChannelActivity.class);
                                    // the favorites nid as event nid opens the favorites list
                                    intentToFav.putExtra(VLChannelActivity.EVENT_NID, VLValues.VLVALUES_FAVORITES_CHANNEL_NID);
                                    getActivity().startActivity(intentToFav);
                                    break;
                                case BRG_SONG:
                                    Log.i(TAG, "play song: " + cell.title);
                                    // Passes the row's song object to the model, which opens the
                                    // player screen.
                                    VLModel.pushBravavioViewController(getActivity(), cell.song);
                                    break;
                                case BRG_LINK:
                                    Log.i(TAG, "go to link: " + cell.title);
                                    // Opens the row's url through the model's web view helper.
                                    VLModel.pushWebViewController(getActivity(), cell.url);
                                    break;
                            }

                        }
                    });
                }

            }

            return v;
        }

    }

    /**
     * Treats every received action the same way: a user change and a model change both rebuild the
     * menu.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "lists reloaded reload channel fragment");
            // Rebuilds the adapter on the view that the weak reference still holds.
            reloadLists(mView.get());

        }
    };
}
