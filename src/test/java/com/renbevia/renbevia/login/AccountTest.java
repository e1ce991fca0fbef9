/*
 * Covers account creation, password reset and signing out, driving LoginActivity's pages with
 * helpers shared with SignInTest, and the home drawer directly. Accounts are seeded on the test
 * server first, and each step waits for the reply's dialog text because requests finish off the
 * main thread. The sign-out test also checks that the log upload service starts and that, after a
 * restart, the home screen sends a signed-out user to login.
 */
package com.renbevia.renbevia.login;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renbevia.renbevia.AppTestCase;
import com.renbevia.renbevia.R;
import com.renbevia.renbevia.TestApp;
import com.renbevia.renbevia.core.models.User;
import com.renbevia.renbevia.core.utilities.LogUploader;
import com.renbevia.renbevia.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import static com.renbevia.renbevia.login.SignInTest.click;
import static com.renbevia.renbevia.login.SignInTest.dialogText;
import static com.renbevia.renbevia.login.SignInTest.homeOpensFor;
import static com.renbevia.renbevia.login.SignInTest.open;
import static com.renbevia.renbevia.login.SignInTest.page;
import static com.renbevia.renbevia.login.SignInTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating an account, resetting its password and signing out. */
public class AccountTest extends AppTestCase {

    @Test
    public void createsAccountAndSignsIn() {
        // An existing account whose email the first attempt reuses.
        server.createAccount("Eve Gray", "eve@example.com", "eve-pass");
        LoginActivity activity = open();
        click(activity.findViewById(R.id.login_text_view_bookmark));
        View page = page(activity, CreateAccountFragment.class);
        View submit = page.findViewById(R.id.button_submit);
        type(page, R.id.edit_text_email, "eve@example.com");
        type(page, R.id.edit_text_password, "fay-pass");
        // Submit stays disabled while the name is empty.
        assertFalse(submit.isEnabled());
        type(page, R.id.edit_text_name, "Fay Hill");
        click(submit);
        // The email is taken, so creation fails and the login screen stays open.
        waitFor(() -> dialogText(cn.pedant.SweetAlert.R.id.title_text).equals("Account Creation Failed"));
        assertFalse(activity.isFinishing());

        type(page, R.id.edit_text_email, "fay@example.com");
        type(page, R.id.edit_text_password, "");
        // Clearing the password disables submit again.
        assertFalse(submit.isEnabled());
        type(page, R.id.edit_text_password, "fay-pass");
        click(submit);
        User user = homeOpensFor(activity);
        // The user returned once home opens holds the name and email entered, not the existing
        // account's.
        assertEquals("Fay Hill", user.fullName);
        assertEquals("fay@example.com", user.username);
    }

    @Test
    public void resetsPassword() {
        server.createAccount("Gus Ho", "gus@example.com", "gus-pass");
        server.createAccount("Ida Ko", "ida@example.com", "ida-pass");
        LoginActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.login_pager);
        click(page(activity, LoginFragment.class).findViewById(R.id.login_button_forgot_password));
        View page = page(activity, ResetPasswordFragment.class);
        View submit = page.findViewById(R.id.button_submit);
        assertFalse(submit.isEnabled());

        type(page, R.id.edit_text_email, "nobody@example.com");
        click(submit);
        waitFor(() -> dialogText(cn.pedant.SweetAlert.R.id.content_text).equals("Something went wrong. Check your email and try again."));
        // An unknown email shows the error text, the pager stays on its first page, and the server
        // records no request.
        assertEquals(0, pager.getCurrentItem());

        type(page, R.id.edit_text_email, "ida@example.com");
        click(submit);
        waitFor(() -> dialogText(cn.pedant.SweetAlert.R.id.content_text).equals("Password reset email has been sent."));
        // A known email shows the confirmation and moves the pager to item 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(List.of("ida@example.com"), server.resetRequests());

        // The user leaves before the reply arrives.
        ActivityController<LoginActivity> left = Robolectric.buildActivity(LoginActivity.class).setup();
        click(page(left.get(), LoginFragment.class).findViewById(R.id.login_button_forgot_password));
        page = page(left.get(), ResetPasswordFragment.class);
        type(page, R.id.edit_text_email, "gus@example.com");
        page.findViewById(R.id.button_submit).performClick();
        left.pause().stop().destroy();
        // The screen that sent the request is destroyed before the reply, yet the confirmation
        // still appears and the server records the second email after the first.
        waitFor(() -> dialogText(cn.pedant.SweetAlert.R.id.content_text).equals("Password reset email has been sent."));
        assertEquals(List.of("ida@example.com", "gus@example.com"), server.resetRequests());
    }

    @Test
    public void signOutFromDrawer() throws Exception {
        storeSignedInUser("Hal Ito", "hal@example.com");
        storeSignedInUser("Ivy Jo", "ivy@example.com");
        User user = User.getCurrentUser();
        Context app = RuntimeEnvironment.getApplication();
        File logs = app.getDir("logs", Context.MODE_PRIVATE);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A log file holding RegisteredAs= must appear in the private logs directory after the
        // home screen opens; the upload is later checked for the same entry.
        waitFor(() -> logs.list().length > 0 && text(new File(logs, logs.list()[0])).contains("RegisteredAs="));
        ((DrawerLayout) home.findViewById(R.id.activity_home_drawer_layout)).openDrawer(GravityCompat.START, false);
        RecyclerView list = home.findViewById(R.id.fragment_navigation_recyclerview);
        // Sign Out sits at adapter position 12, and the list binds only rows near the shown area,
        // so it is scrolled there and waited on before its view is read.
        list.scrollToPosition(12);
        waitFor(() -> list.findViewHolderForAdapterPosition(12) != null);
        View row = list.findViewHolderForAdapterPosition(12).itemView;
        assertEquals("Sign Out", ((TextView) row.findViewById(R.id.textview)).getText().toString());
        click(row);

        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> shadowApp.peekNextStartedService() != null);
        Intent upload = shadowApp.getNextStartedService();
        // Signing out starts LogUploader with the user's token and the path of a log file holding
        // the same entry.
        assertEquals(LogUploader.class.getName(), upload.getComponent().getClassName());
        assertEquals(user.token, upload.getStringExtra("authToken"));
        assertTrue(text(new File(upload.getStringExtra("filePath"))).contains("RegisteredAs="));
        assertNull(User.getCurrentUser());
        // Both stored users stay in the database, but none is marked logged in.
        assertEquals(2, User.getDao().queryForAll().size());
        assertTrue(User.getDao().queryForEq(User.Columns.IS_LOGGED_IN, true).isEmpty());
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());

        ((TestApp) app).restart();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads with the platform default charset; the IOException is wrapped unchecked so the waitFor
     * lambda above can call this method.
     */
    static String text(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
