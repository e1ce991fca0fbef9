/*
 * Drives the sign-in screen through Robolectric against the `server` inherited from AppTestCase,
 * and checks what a sign-in leaves behind: HomeActivity started, exactly one stored user marked
 * logged in, a token the server issued, and that user's trips. The static helpers open the
 * activity, find a pager page's view by fragment class, type into fields and click, running the
 * main looper after each click so the posted work lands before the next assertion. signIn and
 * homeOpensFor combine these and are shared by the tests. One test points the base URL property at
 * a local HttpServer and restores it in finally, so later tests reach the usual server again.
 */
package com.renbevia.renbevia.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.renbevia.renbevia.AppTestCase;
import com.renbevia.renbevia.R;
import com.renbevia.renbevia.TestApp;
import com.renbevia.renbevia.core.Constants;
import com.renbevia.renbevia.core.models.Trip;
import com.renbevia.renbevia.core.models.User;
import com.renbevia.renbevia.home.HomeActivity;
import com.renbevia.renbevia.home.NewWebViewActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in screen's jobs, from the screen, against the server replacement. */
public class SignInTest extends AppTestCase {

    /**
     * setup() takes the activity through create, start and resume, so its pager and fragments
     * exist on return; each call builds a new instance.
     */
    static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** The view of the activity's pager page of the given fragment class. */
    static View page(LoginActivity activity, Class<? extends Fragment> page) {
        // Takes the first added fragment that is an instance of the class, so each pager page is
        // told apart by its own fragment class; a page not yet created ends in the AssertionError
        // below.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    /**
     * The view must be a TextView or a subclass such as EditText, or the cast throws.
     */
    static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    static void click(View view) {
        // performClick still runs the listener on a disabled view, so this assertion stops a test
        // from pressing a button a user could not tap.
        assertTrue(view.isEnabled());
        view.performClick();
        // Runs the tasks the click posted to the main looper, so the UI changes it causes can be
        // asserted right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogText(int id) {
        // Reads a view of the most recently shown SweetAlert dialog; there must already be one,
        // since getLatestDialog has none to return otherwise.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Waits for the sign-in to open HomeActivity, and returns the user stored as signed in. */
    static User homeOpensFor(Activity activity) {
        // Sign-in finishes asynchronously, so this polls until the login activity finishes itself.
        waitFor(activity::isFinishing);
        // The progress dialog has to be closed before the screen is left.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Exactly one row may be marked logged in, so signing in again must not leave a second or
        // stale logged-in row; the Facebook test relies on this.
        List<User> rows = User.getDao().queryForEq(User.Columns.IS_LOGGED_IN, true);
        assertEquals(1, rows.size());
        assertEquals(rows.get(0).userId, User.getCurrentUser().userId);
        // The stored token must be one the server issued, not a placeholder.
        assertTrue(server.isKnownToken(rows.get(0).token));
        return rows.get(0);
    }

    static void signIn(LoginActivity activity, String username, String password) {
        View page = page(activity, LoginFragment.class);
        type(page, R.id.login_edit_text_username, username);
        type(page, R.id.login_edit_text_password, password);
        click(page.findViewById(R.id.login_button_signin));
    }

    /**
     * Collecting names into a TreeSet makes the comparison ignore order and duplicates.
     */
    static TreeSet<String> tripNames(List<Trip> trips) {
        TreeSet<String> names = new TreeSet<>();
        for (Trip trip : trips) {
            names.add(trip.name);
        }
        return names;
    }

    @Test
    public void signsInWithPasswordAndStoresUserAndTrips() {
        // Two accounts with trips on both, so the test can see that only the signed-in account's
        // trips are stored.
        server.createAccount("Bob Ray", "bob@example.com", "bob-pass");
        server.createAccount("Ann Lee", "ann@example.com", "ann-pass");
        server.addTrip("bob@example.com", "Rome", false);
        server.addTrip("ann@example.com", "Lisbon", false);
        server.addTrip("ann@example.com", "Oslo", true);
        LoginActivity activity = open();

        // Ann's email with Bob's password must fail: a password valid for another account is
        // refused, the screen stays open and no user is current.
        signIn(activity, "ann@example.com", "bob-pass");
        waitFor(() -> dialogText(cn.pedant.SweetAlert.R.id.title_text).equals("Login Failed"));
        assertFalse(activity.isFinishing());
        assertNull(User.getCurrentUser());

        signIn(activity, "ann@example.com", "ann-pass");
        // Read straight after the click, before the reply arrives, so the progress dialog still
        // shows its title.
        assertEquals("Signing In…", dialogText(cn.pedant.SweetAlert.R.id.title_text));
        User user = homeOpensFor(activity);
        assertEquals("Ann Lee", user.fullName);
        // Only Ann's two trips are stored, Lisbon and Oslo, whatever their third argument; Bob's
        // Rome is absent.
        assertEquals(new TreeSet<>(List.of("Lisbon", "Oslo")), tripNames(User.getCurrentUser().getSortedTrips()));

        // Home registers the device for pushes in the same run.
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Polls until the server has a push registration under the id EasyGcm reports for this
        // context.
        waitFor(() -> server.pushRegistrations().containsKey(eu.inloop.easygcm.EasyGcm.getRegistrationId(activity)));
    }

    @Test
    public void aUserReplyWithoutAUserFailsTheSignInAndTheRefresh() throws IOException {
        // The handler runs on HttpServer's threads while the test thread reads the list, hence a
        // copy-on-write list.
        List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port; backlog 0 takes the system default.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            asked.add(path);
            // Only the login path gets a token and user id 5; every other path, including the user
            // fetch, gets an empty object, so no user can be built.
            byte[] body = (path.endsWith("auth/login") ? "{\"token\":\"t5\",\"userId\":5}" : "{}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        empty.start();
        // The app reads its base URL from this property, so it is set before the activity makes
        // any request.
        System.setProperty(Constants.PROPERTY_BASE_URL, "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
        try {
            LoginActivity activity = open();
            signIn(activity, "ann@example.com", "ann-pass");
            waitFor(() -> dialogText(cn.pedant.SweetAlert.R.id.title_text).equals("Login Failed"));
            assertNull(User.getCurrentUser());

            User user = new User();
            user.userId = 5;
            for (int i = 0; i < 2; i++) { // a failed refresh lets the next one ask again
                // A one-element array so the lambda can set the flag.
                boolean[] failed = {false};
                user.updateUser().fail(error -> failed[0] = true);
                waitFor(() -> failed[0]);
            }
            // Three requests for user 5: one during the sign-in and one for each of the two
            // refreshes, so a failed fetch is asked again rather than remembered.
            assertEquals(3, asked.stream().filter(path -> path.endsWith("rest-api/users/5")).count());
        } finally {
            // Restored in finally so the following tests use the shared server even when an
            // assertion above fails.
            System.setProperty(Constants.PROPERTY_BASE_URL, server.baseUrl());
            empty.stop(0);
        }
    }

    @Test
    public void signsInThroughFacebookAsOneUser() {
        // An existing password account makes sure the Facebook sign-in creates its own user rather
        // than taking another account's id.
        long other = server.createAccount("Cy Dee", "cy@example.com", "cy-pass").id;
        LoginActivity activity = open();
        click(page(activity, LoginFragment.class).findViewById(R.id.login_facebook_button));
        User first = homeOpensFor(activity);
        assertEquals("Facebook User", first.fullName);
        assertTrue(first.userId != other);

        // A fresh activity and a second Facebook sign-in must come back with the same user id, not
        // a new account.
        activity = open();
        click(page(activity, LoginFragment.class).findViewById(R.id.login_facebook_button));
        assertEquals(first.userId, homeOpensFor(activity).userId);
    }

    @Test
    public void bottomLinkAndForgotPasswordSwitchPages() {
        LoginActivity activity = open();
        TextView link = activity.findViewById(R.id.login_text_view_bookmark);
        ViewPager pager = activity.findViewById(R.id.login_pager);
        // Pager positions as asserted below: 0 the forgot-password page, 1 sign-in, 2 sign-up; the
        // bottom link's text always offers the other screen.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("No Account? SIGN UP", link.getText().toString());
        click(link);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Have an Account? SIGN IN", link.getText().toString());
        click(link);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("No Account? SIGN UP", link.getText().toString());
        // From the forgot-password page the link reads as sign-in and returns to position 1.
        click(page(activity, LoginFragment.class).findViewById(R.id.login_button_forgot_password));
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Have an Account? SIGN IN", link.getText().toString());
        click(link);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void termsLinkOpensWebPage() {
        LoginActivity activity = open();
        click(page(activity, LoginFragment.class).findViewById(R.id.legal_link));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The web activity is rebuilt from the intent the link started, as the system would.
        NewWebViewActivity web = Robolectric.buildActivity(NewWebViewActivity.class, intent).setup().get();
        assertEquals("Terms of Use", web.getSupportActionBar().getTitle());
        assertEquals("https://about.vendor.example/terms-use-privacy",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.activity_new_web_view_webview)).getLastLoadedUrl());
        assertFalse(web.isFinishing());
        // Without the "url" extra the web activity finishes as soon as it is set up.
        intent.removeExtra("url");
        assertTrue(Robolectric.buildActivity(NewWebViewActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void restartAfterSignInOpensHome() {
        server.createAccount("Dan Fox", "dan@example.com", "dan-pass");
        server.addTrip("dan@example.com", "Paris", false);
        LoginActivity activity = open();
        signIn(activity, "dan@example.com", "dan-pass");
        User user = homeOpensFor(activity);
        ((TestApp) RuntimeEnvironment.getApplication()).restart();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(user.userId, User.getCurrentUser().userId);
        assertEquals("Dan Fox", User.getCurrentUser().fullName);
        assertEquals(new TreeSet<>(List.of("Paris")), tripNames(User.getCurrentUser().getSortedTrips()));
    }
}
