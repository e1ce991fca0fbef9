/*
 * Checks how the app starts. With no stored user, HomeActivity finishes itself and starts
 * LoginActivity, and launch then builds that screen from the started intent. The first test checks
 * that the sign-in button turns on only once both fields are filled. The second test stores a
 * signed-in user first and checks that HomeActivity stays open.
 */
package com.renbevia.renbevia;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.renbevia.renbevia.home.HomeActivity;
import com.renbevia.renbevia.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestCase {

    /** Starts the app from its launcher; prints the screen that shows and its texts. */
    static Activity launch() {
        // setup runs create, start and resume, so onCreate has already made its choice: with no
        // current user it has started sign-in and finished.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Activity shown = home;
        Intent next = shadowOf(home).getNextStartedActivity();
        // A finishing home with a started intent is the hand-off to sign-in; otherwise home itself
        // is the screen shown.
        if (home.isFinishing() && next != null) {
            shown = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        }
        waitFor(() -> true);
        System.out.println("Screen: " + shown.getClass().getSimpleName() + " " + visibleTexts(shown));
        return shown;
    }

    @Test
    public void startsOnTheSignInPageWithoutUser() {
        Activity shown = launch();
        assertTrue(shown instanceof LoginActivity);
        Button signIn = shown.findViewById(R.id.login_button_signin);
        EditText username = shown.findViewById(R.id.login_edit_text_username);
        EditText password = shown.findViewById(R.id.login_edit_text_password);
        assertTrue(signIn.isShown());
        // The button stays disabled with only the username filled and turns enabled once the
        // password is set too.
        assertFalse(signIn.isEnabled());
        username.setText("ann@example.com");
        assertFalse(signIn.isEnabled());
        password.setText("secret");
        assertTrue(signIn.isEnabled());
    }

    @Test
    public void restartWithStoredUserStaysHome() {
        // storeSignedInUser restarts the app after saving the user, so HomeActivity finds the user
        // through User.getCurrentUser, as a new process would.
        storeSignedInUser("Ann Lee", "ann@example.com");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> true);
        assertFalse(home.get().isFinishing());
        assertEquals("Ann Lee", com.renbevia.renbevia.core.models.User.getCurrentUser().fullName);
    }
}
