/*
 * Shows a full-screen popup of actions for one song: add or remove it as a favorite, open its
 * channel or event, and share its title and artist through Facebook, Twitter or any app that
 * shares text. showShare builds the view, and the constructor registers a broadcast receiver,
 * fills the header with the song's texts and images, fills the list through reloadData and
 * getData, and shows the popup. Tapping a cell runs an action or swaps between the share menu and
 * the social menu by calling reloadData again. The last menu built is kept in mStatus, so a
 * user-data broadcast rebuilds the same menu. A channel broadcast closes the popup, and closing it
 * by any path unregisters the receiver.
 */
package com.bravavio.vrinorandroid.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravavio.vrinorandroid.R;
import com.bravavio.vrinorandroid.VLValues;
import com.bravavio.vrinorandroid.VlippApplication;
import com.bravavio.vrinorandroid.helpers.VLImageOperations;
import com.bravavio.vrinorandroid.model.VLModel;
import com.bravavio.vrinorandroid.model.VLUser;
import com.bravavio.vrinorandroid.model.objects.VLSong;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VLShareView{
    private static final String TAG = "VLShareView";

    /**
     * Created once in the constructor. hideShareView dismisses it, and its dismiss listener ends
     * the broadcast listening.
     */
    private PopupWindow mPopWindow;
    private VLSong mSong;
    private VLValues.VLChannelTypes mUnderType;
    /**
     * Used to build adapters, start activities and show the login screen, and it is cast to
     * Activity for the login screen.
     */
    private WeakReference<Context> mContext;
    private ListView listView;
    /**
     * The menu last built by getData. The receiver passes it back to reloadData, so a user data
     * change refreshes the menu on screen without switching to the other one.
     */
    private VLShareViewStatus mStatus;

    /*this is the status of the share view, so you can partial reload the data of the share view.*/
    enum VLShareViewStatus{
        SHAREVIEW_STATUS_SHARE,
        SHAREVIEW_STATUS_SOCIAL
    }

    /*there are all sort of button types you can click on a ShareView cell*/
    enum VLShaveViewButtonType{
        SHAREVIEW_FAVORITE,
        SHAREVIEW_GOTOCHANNEL,
        SHAREVIEW_GOTOEVENT,
        SHAREVIEW_SHARE,
        SHAREVIEW_FACEBOOK,
        SHAREVIEW_TIWTTER,
        SHAREVIEW_BACK
    }

    /**
     * The context must be an Activity, because it is cast to one to read the display size and the
     * window frame. v only anchors the popup to its window. The receiver is registered before the
     * popup is shown, so updates arriving while it is open are caught.
     */
    private VLShareView(Context context, View v, VLSong song, VLValues.VLChannelTypes undertype) {
        mSong = song;
        mUnderType = undertype;
        mContext = new WeakReference<>(context);
        //register VLShareView to the getNotification of data update of the user.
        LocalBroadcastManager.getInstance(VlippApplication.getContext()).registerReceiver(mMessageReceiver, new IntentFilter(VLValues.VLNOTIFICATION_USER_DATA_CHANGE));
        // The same receiver listens for both actions, and onReceive tells them apart by the intent
        // action.
        LocalBroadcastManager.getInstance(VlippApplication.getContext()).registerReceiver(mMessageReceiver, new IntentFilter(VLValues.VLNOTIFICATION_CHANNEL_CHANGE));

        //inflate a default layout in the Popup Window
        View inflatedView = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.share_view, null, false);

        ImageLoader imageLoader = ImageLoader.getInstance();

        TextView songTitle = (TextView)inflatedView.findViewById(R.id.share_view_text_songtitle);
        songTitle.setText(mSong.title);

        TextView artist = (TextView)inflatedView.findViewById(R.id.share_view_text_artist);
        artist.setText(mSong.artist);

        /*image view on the topleft corner*/
        ImageView leftImage = (ImageView)inflatedView.findViewById(R.id.share_view_imageview_topleft);
        imageLoader.displayImage(mSong.getEventImageURL(), leftImage);

        /*image view on the topright corner, and put a blur filter on it*/
        final ImageView rightBackgroundImage = (ImageView)inflatedView.findViewById(R.id.share_view_imageview_topright);
        // A second load of the same event image. When the load gives a bitmap, the listener
        // replaces it with a blurred, tinted copy. When the bitmap is null, the view keeps
        // whatever the loader set.
        imageLoader.displayImage(mSong.getEventImageURL(), rightBackgroundImage, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // An alpha of 204 out of 255 makes the dark tint about 80% opaque (204 / 255 =
                // 0.8).
                int vlippColorWithTransparency = Color.argb(204, 26, 33, 38);
                if (loadedImage != null) {
                    //add blur to the image and set an transparent vlipp dark color on it.
                    rightBackgroundImage.setImageBitmap(VLImageOperations.blurRenderScript(loadedImage, 20, vlippColorWithTransparency));
                }
            }
        });

        //init the listview on the bottomright with all the availble buttons
        listView = (ListView) inflatedView.findViewById(R.id.share_view_listview_shareoptions);

        //populate the listview with images on the buttons and texts on the labels
        reloadData(VLShareViewStatus.SHAREVIEW_STATUS_SHARE);

        //Seems to make the popupWindow to cover the statusbar and the actionbar
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The height is the display height plus the value returned by statusBarHeight. For
        // example, a display 1776 px high and a result of 63 px give a popup 1839 px high. The
        // final true makes the popup focusable.
        mPopWindow = new PopupWindow(inflatedView, size.x, size.y + statusBarHeight((Activity) context), true);

        mPopWindow.setFocusable(true);
        // Touches outside the popup do not close it, so it closes only through its own cells, a
        // broadcast, or a key event.
        mPopWindow.setOutsideTouchable(false);
        mPopWindow.setAnimationStyle(R.style.ShareView_Animation);
        // Placing the unregistering here stops reloads after the popup closes, whichever path
        // closed it.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // however the view is closed (the back key too), it stops listening
                LocalBroadcastManager.getInstance(VlippApplication.getContext()).unregisterReceiver(mMessageReceiver);
            }
        });
        // The popup is centred with no offset over the window that holds v.
        mPopWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    //this is static public function to showShare.
    public static void showShare(Context context, View v, VLSong song, VLValues.VLChannelTypes undertype){
        // The caller keeps no reference. The instance stays alive through the popup's listeners
        // and the registered receiver, which point back to it.
        new VLShareView(context, v, song, undertype);
    }

    /*you give the reloadData function one of the status and will reload all the buttons and labels with the new status data*/
    private void reloadData(VLShareViewStatus status){
        // Every reload replaces the adapter, so the whole list is rebuilt from getData. The
        // resource id 0 is never used to inflate anything, because the adapter's getView inflates
        // its own cell layout.
        listView.setAdapter(new VLShareViewAdapter(mContext.get(), 0, getData(status)));
    }

    /*builds the cells (title, image and button type) for the given status*/
    private ArrayList<VLShareCellData> getData(VLShareViewStatus status){
        // Storing the status here means every reloadData call records which menu is shown,
        // including calls from clicks and from the receiver.
        mStatus = status;
        ArrayList<VLShareCellData> array = new ArrayList<>();
        // Labels are read through the application context, not the weakly held one.
        Context context = VlippApplication.getContext();
        switch(mStatus){
            case SHAREVIEW_STATUS_SHARE:
                //when favorite: if true --> show tick
                VLShareCellData addToFav = new VLShareCellData();
                // The favorite state is checked once for the title and once for the icon. Both
                // show the same state unless it changes between the two calls.
                addToFav.title = VLUser.sharedSingleton().isFavoriteSongWithNID(mSong.nid) ? context.getResources().getString(R.string.Shareview_cell_favorite_remove) : context.getResources().getString(R.string.Shareview_cell_favorite);
                addToFav.imageID = VLUser.sharedSingleton().isFavoriteSongWithNID(mSong.nid) ? R.drawable.fav_selected : R.drawable.addtofav;
                addToFav.mType = VLShaveViewButtonType.SHAREVIEW_FAVORITE;
                array.add(addToFav);

                VLShareCellData gotoChannel = new VLShareCellData();
                gotoChannel.title = context.getResources().getString(R.string.Shareview_cell_gotochannel);
                gotoChannel.imageID = R.drawable.channel;
                gotoChannel.mType = VLShaveViewButtonType.SHAREVIEW_GOTOCHANNEL;
                array.add(gotoChannel);

                //if song has an event && view not from an event
                if(mSong.event > 0 && mUnderType != VLValues.VLChannelTypes.VLCH_EVENT) {
                    //if song has an event: go to event
                    VLShareCellData gotoEvent = new VLShareCellData();
                    gotoEvent.title = context.getResources().getString(R.string.Shareview_cell_gotoevent);
                    gotoEvent.mType = VLShaveViewButtonType.SHAREVIEW_GOTOEVENT;
                    gotoEvent.imageID = R.drawable.event;
                    array.add(gotoEvent);
                }

                VLShareCellData share = new VLShareCellData();
                share.title = context.getResources().getString(R.string.Shareview_cell_share);
                share.imageID = R.drawable.share_share;
                share.mType = VLShaveViewButtonType.SHAREVIEW_SHARE;
                array.add(share);
                break;
            // The social menu always holds three cells: Facebook, Twitter and back.
            case SHAREVIEW_STATUS_SOCIAL:
                //facebook
                VLShareCellData facebook = new VLShareCellData();
                facebook.title = context.getResources().getString(R.string.Shareview_cell_facebook);
                facebook.imageID = R.drawable.facebook;
                facebook.mType = VLShaveViewButtonType.SHAREVIEW_FACEBOOK;
                array.add(facebook);

                //twitter
                VLShareCellData twitter = new VLShareCellData();
                twitter.title = context.getResources().getString(R.string.Shareview_cell_twitter);
                twitter.imageID = R.drawable.twitter;
                twitter.mType = VLShaveViewButtonType.SHAREVIEW_TIWTTER;
                array.add(twitter);

                //back
                VLShareCellData back = new VLShareCellData();
                back.title = context.getResources().getString(R.string.Shareview_cell_back);
                back.imageID = R.drawable.share_back;
                back.mType = VLShaveViewButtonType.SHAREVIEW_BACK;
                array.add(back);
                break;
        }

        return array;
    }

    private void FBpost() {
        // Passes this package name to shareWith as the preferred target app.
        shareWith("com.facebook.katana");
    }

    private void tweet() {
        shareWith("com.twitter.android");
    }

    /*shares the song's title and artist through the app of a social network, or any app that shares text*/
    private void shareWith(String networkApp) {
        // Sends plain text such as "Title - Artist" with ACTION_SEND.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, mSong.title + " - " + mSong.artist);
        // Limits the intent to the named app.
        intent.setPackage(networkApp);
        try {
            mContext.get().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If that app cannot handle the intent, startActivity throws
            // ActivityNotFoundException. The package is then cleared and a system chooser lists
            // every app that can send text.
            intent.setPackage(null);
            mContext.get().startActivity(Intent.createChooser(intent, null));
        }
    }

    /**
     * Called before leaving the popup: from the channel broadcast, after a failed favorite, and
     * before opening an event or channel.
     */
    private void hideShareView(){
        Log.i(TAG, "dismiss!");
        mPopWindow.dismiss();
        LocalBroadcastManager.getInstance(VlippApplication.getContext()).unregisterReceiver(mMessageReceiver);

    }

    /*hides on a channel notification, reloads on a data change of the user*/
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "VLShareview: " + intent.getAction());
            // A channel change closes the popup. The only other registered action, a user data
            // change, rebuilds the current menu so the favorite label and icon match the new
            // state.
            if(intent.getAction().equals(VLValues.VLNOTIFICATION_CHANNEL_CHANGE)){
                hideShareView();
            }else {
                reloadData(mStatus);
            }
        }
    };

    /**
     * Returns the top of the content view minus the top of the window's visible frame. For
     * example, a content top of 210 px and a frame top of 63 px give 147 px.
     */
    private int statusBarHeight(Activity context){
        Rect rectangle= new Rect();
        Window window= context.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight= rectangle.top;
        int contentViewTop= window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        return contentViewTop - statusBarHeight;
    }

    /**
     * One list row: a label, a drawable id, the action it triggers, and an optional image URL.
     */
    private class VLShareCellData{
        protected int imageID;
        protected String title;
        protected String image;
        protected VLShaveViewButtonType mType;

        private VLShareCellData() {

        }
    }

    private class VLShareViewAdapter extends ArrayAdapter<VLShareCellData> {

        private VLShareViewAdapter(Context context, int textViewResourceId, List<VLShareCellData> items) {
            super(context, textViewResourceId, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            // A recycled row view is reused, and the cell layout is inflated only when there is
            // none to reuse.
            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.share_view_cell, null);
            }
            final VLShareCellData cell = getItem(position);

            if (cell != null
                    && v != null) {
                ImageLoader imageLoader = ImageLoader.getInstance();

                ImageView imageView = (ImageView)v.findViewById(R.id.share_view_cell_imageview_image);

                // A non-null image URL takes precedence, loaded through ImageLoader. Otherwise the
                // drawable id is shown.
                if(cell.image != null){
                    imageLoader.displayImage(cell.image, imageView);
                }else {
                    imageView.setImageResource(cell.imageID);
                }

                TextView textView = (TextView)v.findViewById(R.id.share_view_cell_textview_label);
                textView.setText(cell.title);

                // The listener is set again on every bind and captures this position's cell, so a
                // recycled row acts for the item it now shows.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        switch (cell.mType){
                            case SHAREVIEW_FAVORITE:
                                // Toggles the favorite. An existing favorite is removed. Otherwise
                                // adding it is tried, and a false result closes the popup and
                                // opens the login screen.
                                if(VLUser.sharedSingleton().isFavoriteSongWithNID(mSong.nid)){
                                    Log.i(TAG, "favorite remove song " + mSong.title);
                                    VLUser.sharedSingleton().favoriteRemoveSongWithNID(mSong.nid);
                                }else{
                                    if(VLUser.sharedSingleton().favoriteSongWithNID(mSong.nid)){
                                        Log.i(TAG, "did favorite song " + mSong.title);
                                    }else {
                                        Log.i(TAG, "didnt favorite song " + mSong.title);
                                        hideShareView();
                                        VLUser.sharedSingleton().showLogin((Activity) mContext.get());
                                    }
                                }
                                // Rebuilds the share menu so the favorite label and icon flip at
                                // once. This also runs after the popup was closed for login.
                                reloadData(VLShareViewStatus.SHAREVIEW_STATUS_SHARE);
                                break;

                            case SHAREVIEW_GOTOEVENT:
                                Intent intent = new Intent(VlippApplication.getContext(), VLChannelActivity.class);
                                intent.putExtra(VLChannelActivity.EVENT_NID, mSong.event);
                                // The popup is closed before the event screen is started, with the
                                // song's event id as the extra.
                                hideShareView();
                                mContext.get().startActivity(intent);
                                break;

                            case SHAREVIEW_SHARE:
                                // Swaps to the social menu in place, without closing the popup.
                                reloadData(VLShareViewStatus.SHAREVIEW_STATUS_SOCIAL);
                                break;

                            case SHAREVIEW_BACK:
                                reloadData(VLShareViewStatus.SHAREVIEW_STATUS_SHARE);
                                break;

                            case SHAREVIEW_GOTOCHANNEL:
                                // Hands the song's channel to VLModel, then closes the popup.
                                VLModel.goToChannel(mSong.channel);
                                hideShareView();
                                break;
                            case SHAREVIEW_FACEBOOK:
                                // The sharing actions leave the popup open, so the user comes back
                                // to the social menu.
                                FBpost();
                                break;
                            case SHAREVIEW_TIWTTER:
                                tweet();
                                break;
                            default:
                                break;
                        }
                    }
                });

            }
            return v;
        }
    }
}
