/*
 * Keeps the app's single account session on the Parse SDK. The instance built at class load
 * configures Parse, and its methods wrap the SDK's background login, sign-up, logout, password
 * reset and save calls. Each call reports back through an onUserCompletion block where one is
 * passed. Login, sign-up, logout and each favorites refresh also send a local
 * VLValues.VLNOTIFICATION_USER_DATA_CHANGE broadcast. The current user's favorites array is cached
 * in mFavorites: it is loaded at start, after a successful login, after every favorites save and
 * on getFavorites, and cleared on logout.
 */
package com.bravavio.vrinorandroid.model;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.bravavio.vrinorandroid.R;
import com.bravavio.vrinorandroid.VLValues;
import com.bravavio.vrinorandroid.VlippApplication;
import com.bravavio.vrinorandroid.views.VLAccountActivity;
import com.parse.LogInCallback;
import com.parse.LogOutCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

import java.util.ArrayList;
import java.util.Collections;

public class VLUser {
    private final static String TAG = "VLUser";

    /**
     * Name of the Parse user field that holds favorite song NIDs; every reader casts its value to
     * ArrayList<Integer>.
     */
    private static final String kFAVORITES_KEY = "user_favorites";
    /**
     * Built when the class loads, so the first use of VLUser runs Parse setup, and
     * VlippApplication.getContext() must already return a context by then.
     */
    private static VLUser ourInstance = new VLUser();

    public static VLUser sharedSingleton() {
        return ourInstance;
    }

    private VLUser() {

        Parse.setLogLevel(Parse.LOG_LEVEL_DEBUG);

        // The server URL comes from the vlipp.parse.server system property when it is set, and
        // from the fixed default otherwise.
        Parse.initialize(new Parse.Configuration.Builder(VlippApplication.getContext())
                .server(System.getProperty("vlipp.parse.server", "http://parse.server.example:1337/parse/"))
                .applicationId("YOUR_PARSE_APPLICATION_ID")
                .build());

        // initializeUser only logs; refreshFavorites then loads the cache, so
        // isFavoriteSongWithNID works at once for a user who is already signed in.
        initializeUser();
        refreshFavorites();
    }


     // USER INITIALIZATION
    //
    //
    public void initializeUser() {
        // Reads the SDK's current user only to log whether a session exists; nothing is stored.
        Log.i(TAG, "init user");
        ParseUser user = ParseUser.getCurrentUser();

        if (user != null) {
            Log.i(TAG, "user logged in");
        }
        else {
            Log.i(TAG, "user NOT logged in");
        }
    }


    public boolean isLoggedIn() {
        return ParseUser.getCurrentUser() != null;
    }



    // USER LOGIN
    //
    //
    public void showLogin(Activity activity) {
        // Opens VLAccountActivity in its LOG_IN state, passed as an integer extra under
        // VLACCOUNT_EXTRA_TYPE.
        Intent signUp = new Intent(activity, VLAccountActivity.class);
        signUp.putExtra(VLAccountActivity.VLACCOUNT_EXTRA_TYPE, VLAccountActivity.VLAccountState.toInteger(VLAccountActivity.VLAccountState.LOG_IN));
        activity.startActivity(signUp);
    }

    public void login(final String username, final String password, final VLUser.onUserCompletion block) {
        ParseUser.logInInBackground(username, password, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                // The broadcast goes out before block runs and on failure too. On success
                // refreshFavorites runs after block and sends a second broadcast once the new
                // user's favorites are cached.
                postNotificationUserUpdated();
                Log.i(TAG, "logged in?");
                if (block != null) {
                    if (user != null) {
                        block.completed(true, "");
                        refreshFavorites();
                    } else {
                        block.completed(false, e.getLocalizedMessage());
                    }
                }
            }
        });
    }





    // USER SIGN UP
    //
    //
    public void showSignUp(Activity activity) {
        // Same as showLogin, but the activity opens in the SIGN_UP state.
        Intent signUp = new Intent(activity, VLAccountActivity.class);
        signUp.putExtra(VLAccountActivity.VLACCOUNT_EXTRA_TYPE, VLAccountActivity.VLAccountState.toInteger(VLAccountActivity.VLAccountState.SIGN_UP));
        activity.startActivity(signUp);
    }

    public void signUp(final String username, final String password, final String email, final VLUser.onUserCompletion block) {
        ParseUser user = new ParseUser();
        user.setUsername(username);
        user.setPassword(password);
        user.setEmail(email);

        // Favorites are not reloaded after sign-up, so mFavorites keeps its earlier value until
        // the next refresh.
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {
                postNotificationUserUpdated();
                if (block != null) {
                    if (e == null) {
                        block.completed(true, "");
                    } else {
                        block.completed(false, e.getLocalizedMessage());
                    }
                }
            }
        });
    }





    // USER LOGOUT
    //
    //
    public void logout() {
        // The cache is cleared before the server logout finishes, so isFavoriteSongWithNID returns
        // false straight away. Listeners hear only when the logout callback runs, and they hear
        // even if it reports an error.
        mFavorites = null;



        ParseUser.logOutInBackground(new LogOutCallback() {
            @Override
            public void done(ParseException e) {
                postNotificationUserUpdated();
            }
        });




    }



    // USER NOTIFICATIONS
    //
    //
    private void postNotificationUserUpdated() {
        // Receivers registered with LocalBroadcastManager for this action get it; the intent
        // carries no extras, so they must re-read state from VLUser.
        Intent intent = new Intent(VLValues.VLNOTIFICATION_USER_DATA_CHANGE);
        LocalBroadcastManager.getInstance(VlippApplication.getContext()).sendBroadcast(intent);

    }



    // USER MY ACCOUNT
    //
    //
    public void showMyAccount() {


    }







    // USER FAVORITE SONGS
    //
    //
    private ArrayList<Integer> mFavorites;
    /**
     * Scans only the cached list, without reading the SDK; a null or empty cache means not a
     * favorite. Each Integer is unboxed for ==, so values are compared, not references.
     */
    public boolean isFavoriteSongWithNID(int NID) {
        boolean isFav = false;
        if (mFavorites != null && mFavorites.size() > 0) {
            for (Integer fav : mFavorites) {
                if (fav == NID) {
                    isFav = true;
                    break;
                }
            }
        }
        return isFav;
    }

    public void favoriteRemoveSongWithNID(int  NID) {
        // Needs a signed-in user whose favorites field holds a list. Only the first matching entry
        // is passed to removeAll, and the user is saved even when no entry matched.
        ArrayList<Integer> favs = (ArrayList<Integer>)ParseUser.getCurrentUser().get(kFAVORITES_KEY);
        for (Integer fav : favs) {
            if (fav == NID) {
                Log.i(TAG, "removed " + NID);
                // an in-place removal is not seen by the SDK, so it would never be saved
                ParseUser.getCurrentUser().removeAll(kFAVORITES_KEY, Collections.singletonList(fav));
                break;
            }
        }
        saveUser();
    }

    public boolean favoriteSongWithNID(int NID) {
        boolean success = true;
        // addUnique leaves the array as it is when the NID is already present, so a repeat call
        // still returns true and saves again.
        if (isLoggedIn()) {
            ParseUser u = ParseUser.getCurrentUser();
            u.addUnique(kFAVORITES_KEY, NID);
            saveUser(); //save call will handle refresh on the new array
        }
        else {
            // ask the user to log in first
            Toast.makeText(VlippApplication.getContext(), VlippApplication.getContext().getString(R.string.user_notloggedin_pleaselogin_description), Toast.LENGTH_LONG).show();
            success = false;
        }
        return success;
    }

    /**
     * Reloads from the current user first; the result can still be null, for example after logout
     * or when the field was never set.
     */
    public ArrayList<Integer> getFavorites() {
        refreshFavorites();
        return mFavorites;
    }

    private void refreshFavorites() {
        ParseUser user = ParseUser.getCurrentUser();
        // With no signed-in user nothing changes, so whatever the cache held stays.
        if (user != null) {
            mFavorites = (ArrayList<Integer>) user.get(kFAVORITES_KEY);
            postNotificationUserUpdated();
        }
    }

    private void saveUser() {
        // Needs a signed-in user. The callback refreshes the cache whether or not e reports a
        // failed save.
        ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                refreshFavorites();
            }
        });
    }





    // USER FORGOT PASSWORD
    //
    //

    public void resetPassword(final String emailAddress, final onUserCompletion block) {

        // Unlike the other account calls this sends no user-data broadcast; only block learns the
        // outcome.
        ParseUser.requestPasswordResetInBackground(emailAddress, new RequestPasswordResetCallback() {
            @Override
            public void done(ParseException e) {
                if (block != null) {
                    if (e == null) {
                        // An email was successfully sent with reset instructions.
                        block.completed(true, "");
                    } else {
                        // Something went wrong. Look at the ParseException to see what's up.
                        block.completed(false, e.getLocalizedMessage());
                    }
                }
            }
        });

    }


    /**
     * Success arrives as true with an empty error string; failure arrives as false with the
     * exception's localized message.
     */
    public interface onUserCompletion {
        void completed(boolean result, String error);
    }


}
