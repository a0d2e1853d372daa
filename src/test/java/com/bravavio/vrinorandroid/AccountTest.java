/*
 * These Robolectric tests cover sign-up, log-in, forgot-password and log-out. They go through the
 * account screens the left menu opens, and through the VLUser singleton, against the user store
 * read via Vlipp.parse. Setup loads the feeds, logs out, and only then starts MainActivity and
 * finds its left menu list. Menu rows 1 to 3 are the account cells: "My account" followed by
 * either "Log in" and "Sign up", or "Favourites" and "Log out". Every helper waits with
 * Vlipp.waitUntil, because the results of these actions are checked only after they appear.
 */
package com.bravavio.vrinorandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.bravavio.vrinorandroid.model.VLUser;
import com.bravavio.vrinorandroid.views.VLAccountActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private MainActivity mActivity;
    private ListView mMenu;

    @Before
    public void start() throws Exception {
        // Feeds are loaded first. logOut runs before mMenu is set, so its wait falls back to
        // VLUser's own state.
        Vlipp.loadFeeds();
        logOut();
        mActivity = Robolectric.setupActivity(MainActivity.class);
        mMenu = (ListView) mActivity.findViewById(R.id.leftburger_main_listview);
    }

    private List<String> account() {
        // subList(1, 4) takes rows 1, 2 and 3: the three account cells under the header.
        return Vlipp.rows(mMenu).subList(1, 4);
    }

    /** Taps the left menu's cell and opens the account screen it asks for. */
    private VLAccountActivity openAccount(String cell) {
        // Robolectric only records the intent a tap starts, so the account activity is built from
        // that intent by hand.
        Vlipp.tapRow(mMenu, Vlipp.rows(mMenu).indexOf(cell));
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        return Robolectric.buildActivity(VLAccountActivity.class, intent).setup().get();
    }

    /** Fills the screen's fields, submits, and waits for the message or the end of the screen. */
    static void submit(final VLAccountActivity account, String username, String password, String email) throws Exception {
        ((EditText) account.findViewById(R.id.my_account_username)).setText(username);
        ((EditText) account.findViewById(R.id.my_account_password)).setText(password);
        ((EditText) account.findViewById(R.id.my_account_email)).setText(email);
        // Clearing earlier toasts stops a message from a previous submit from ending the wait at
        // once.
        ShadowToast.reset();
        account.findViewById(R.id.my_account_submit).performClick();
        // The wait ends on whichever comes first: any toast, or the screen finishing.
        Vlipp.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null || account.isFinishing();
            }
        });
    }

    /** Signs a new user up through VLUser, as the sign-up screen does; the user is then logged in. */
    static void signUp(String username, String email) throws Exception {
        // The password is always "secret1", which the log-in test relies on.
        VLUser.sharedSingleton().signUp(username, "secret1", email, null);
        Vlipp.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return VLUser.sharedSingleton().isLoggedIn();
            }
        });
    }

    /** Logs out through VLUser, as the left menu does, and waits for the menu to show it. */
    private void logOut() throws Exception {
        VLUser.sharedSingleton().logout();
        Vlipp.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // During setup mMenu is still null, so only the user state can be checked. Later
                // calls wait until the menu shows "Log in".
                return mMenu == null ? !VLUser.sharedSingleton().isLoggedIn() : account().contains("Log in");
            }
        });
    }

    @Test
    public void signUpChecksEachInputThenCreatesTheUser() throws Exception {
        VLAccountActivity account = openAccount("Sign up");

        // Each rejected submit changes one field to reach one check in turn: the literal
        // "username", the literal "password", a password of 3 characters, then an email with no @.
        submit(account, "username", "secret1", "ann@example.com");
        assertEquals("Please enter a username", ShadowToast.getTextOfLatestToast());
        submit(account, "ann", "password", "ann@example.com");
        assertEquals("Please enter a password", ShadowToast.getTextOfLatestToast());
        submit(account, "ann", "abc", "ann@example.com");
        assertEquals("The password needs at least 5 characters", ShadowToast.getTextOfLatestToast());
        submit(account, "ann", "secret1", "ann.example.com");
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
        // None of the rejected submits created the user.
        assertEquals(null, Vlipp.parse.getUser("ann"));

        // Signing up as "Ann" is expected to store the user under "ann", which the later lowercase
        // sign-up collides with.
        submit(account, "Ann", "secret1", "ann@example.com");
        assertTrue(account.isFinishing());
        assertEquals("ann@example.com", Vlipp.parse.getUser("ann").get("email").getAsString());
        assertEquals(Arrays.asList("My account", "Favourites", "Log out"), account());

        logOut();
        // A fresh sign-up screen after logging out, using the taken name, gets the server's
        // message.
        submit(openAccount("Sign up"), "ann", "secret2", "ann2@example.com");
        assertEquals("Account already exists for this username.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logInShowsTheServersErrorOrClosesAndTheMenuShowsFavourites() throws Exception {
        signUp("bob", "bob@example.com");
        logOut();
        VLAccountActivity account = openAccount("Log in");

        // A wrong password keeps the screen open with the server's error.
        submit(account, "bob", "wrong-password", "");
        assertEquals("Invalid username/password.", ShadowToast.getTextOfLatestToast());
        assertFalse(account.isFinishing());

        submit(account, "bob", "secret1", "");
        assertTrue(account.isFinishing());
        assertEquals(Arrays.asList("My account", "Favourites", "Log out"), account());
    }

    @Test
    public void forgotPasswordTellsAKnownFromAnUnknownEmail() throws Exception {
        signUp("cid", "cid@example.com");
        logOut();
        VLAccountActivity login = openAccount("Log in");
        // The forgot-password link starts a second account screen, built from the intent it
        // starts.
        login.findViewById(R.id.my_account_forgotpassword).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        VLAccountActivity forgot = Robolectric.buildActivity(VLAccountActivity.class, intent).setup().get();

        // Only the email is filled; username and password stay empty.
        submit(forgot, "", "", "cid@example.com");
        assertEquals("Check your email to reset your password", ShadowToast.getTextOfLatestToast());
        submit(forgot, "", "", "nobody@example.com");
        assertEquals("No account with this email address", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutBringsBackLogInAndSignUp() throws Exception {
        signUp("dee", "dee@example.com");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("My account", "Favourites", "Log out"), account());

        // When logged in, row 3 is "Log out".
        Vlipp.tapRow(mMenu, 3);
        Vlipp.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return account().equals(Arrays.asList("My account", "Log in", "Sign up"));
            }
        });
        assertFalse(VLUser.sharedSingleton().isLoggedIn());
        // Logging out leaves the user in the store.
        assertNotNull(Vlipp.parse.getUser("dee"));
    }
}
