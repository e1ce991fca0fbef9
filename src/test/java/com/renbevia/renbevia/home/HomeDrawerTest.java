/*
 * Robolectric tests of the home screen's navigation drawer. HomeTestCase's signIn puts a signed-in
 * user with three trips on the test server and fetches them: Rome, whose cache folder is created,
 * canceled Oslo, and Paris. launch then opens HomeActivity with the drawer open. The tests read
 * the drawer through rows(), which gives each row's visible texts joined by "|", and through
 * row(), which finds the first row starting with a label. loaded() gives the shared
 * RenbeviaWebView's last page relative to the server's base URL, and work done off the main thread
 * is polled with waitFor.
 */
package com.renbevia.renbevia.home;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renbevia.renbevia.R;
import com.renbevia.renbevia.core.models.Trip;
import com.renbevia.renbevia.core.models.User;
import com.renbevia.renbevia.core.web.CacheableWebView;
import com.renbevia.renbevia.core.web.DownloadingWebView;
import com.renbevia.renbevia.core.web.OfflineModeUtility;
import com.renbevia.renbevia.core.web.RenbeviaWebView;
import com.renbevia.renbevia.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs, each from the launcher with Ann and her trips. */
public class HomeDrawerTest extends HomeTestCase {

    @Test
    public void headerNamesUserAndTripAndSwitchesLists() throws Exception {
        launch();
        View options = home.findViewById(R.id.fragment_navigation_layout_static_options);
        // Row 0 is the header, joining the user's name and the current trip's name; row 1 is the
        // navigation list's first entry, and the trip options stay hidden.
        assertEquals(List.of("Ann Lee|Paris", "Itinerary"), rows().subList(0, 2));
        assertFalse(options.isShown());
        // Each header click toggles the list between trips, headed by the current trip and showing
        // the options, and navigation.
        list.getChildAt(0).performClick();
        assertEquals("Paris", rows().get(1));
        assertTrue(options.isShown());
        list.getChildAt(0).performClick();
        assertEquals("Itinerary", rows().get(1));
        assertFalse(options.isShown());
        list.getChildAt(0).performClick();
        // Closing the drawer while the trip list shows puts the navigation list back.
        drawer.closeDrawer(GravityCompat.START, false);
        assertEquals("Itinerary", rows().get(1));
        assertFalse(options.isShown());
    }

    @Test
    public void headerNamesTheFirstTripWhenTheTripsArriveAfterHomeOpens() {
        // Unlike signIn, this fetches nothing before the screen opens, so the header must update
        // once the screen's own fetch stores Rome, the only trip.
        storeSignedInUser("Ann Lee", email);
        server.addTrip(email, "Rome", false);
        openHome();
        waitFor(() -> Trip.getCurrentTrip() != null);
        assertEquals("Ann Lee|Rome", rows().get(0));
    }

    @Test
    public void tripListShowsActiveThenCanceledTripsWithCurrentAndOfflineMarks() throws Exception {
        launch();
        list.getChildAt(0).performClick();
        List<String> rows = rows();
        // The trip list runs: header, current Paris, Rome, a row with no visible text, then
        // canceled Oslo.
        assertEquals(List.of("Ann Lee|Paris", "Paris", "", "Oslo"), List.of(rows.get(0), rows.get(1), rows.get(3), rows.get(4)));
        // Rome has a cache folder, so its row adds a second text with a numeric date and a 12-hour
        // time after "Last Synced on".
        assertTrue(rows.get(2), rows.get(2).matches("Rome\\|Last Synced on \\d+/\\d+/\\d{4} at \\d+:\\d\\d[AP]M"));
        // Only the current trip's name takes the primary colour, and only Rome, which is cached,
        // shows the downloaded icon.
        int highlight = home.getResources().getColor(R.color.primary_colour);
        assertEquals(highlight, ((TextView) list.getChildAt(1).findViewById(R.id.text_view_name)).getCurrentTextColor());
        assertFalse(highlight == ((TextView) list.getChildAt(2).findViewById(R.id.text_view_name)).getCurrentTextColor());
        assertFalse(list.getChildAt(1).findViewById(R.id.image_view_downloaded).isShown());
        assertTrue(list.getChildAt(2).findViewById(R.id.image_view_downloaded).isShown());
    }

    @Test
    public void choosingATripLoadsItOrOfflineAsksToGoOnline() throws Exception {
        launch();
        list.getChildAt(0).performClick();
        // Choosing a trip makes it current, loads its plan page, returns the drawer to the
        // navigation list and closes it.
        row("Rome").performClick();
        assertEquals(rome, Trip.getCurrentTripId());
        assertEquals("plan#/trip/" + rome, loaded());
        assertEquals(List.of("Ann Lee|Rome", "Itinerary"), rows().subList(0, 2));
        assertFalse(drawer.isDrawerVisible(GravityCompat.START) || drawer.isDrawerOpen(GravityCompat.START));
        // The recently viewed trip is written to the user's row asynchronously, hence the wait.
        waitFor(() -> User.getDao().queryForId(User.getCurrentUserId()).recentlyViewedTripId == rome);

        list.getChildAt(0).performClick();
        home.findViewById(R.id.fragment_navigation_switch_offlinemode).performClick();
        // Offline, Oslo has no cached copy, so choosing it keeps Rome current and asks to go
        // online instead.
        row("Oslo").performClick();
        assertEquals(rome, Trip.getCurrentTripId());
        assertEquals("This trip is not synced…", dialog().getTitleText());
        assertEquals("Go Online", dialog().getConfirmText());
        // Confirming turns offline mode off, after which the same choice loads Oslo.
        dialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertFalse(OfflineModeUtility.isOffline());
        row("Oslo").performClick();
        assertEquals(oslo, Trip.getCurrentTripId());
        assertEquals("plan#/trip/" + oslo, loaded());
    }

    @Test
    public void creatingATripLoadsItOrReportsTheFailure() throws Exception {
        launch();
        list.getChildAt(0).performClick();
        home.findViewById(R.id.fragment_navigation_btn_create_trip).performClick();
        assertEquals("Creating New Trip…", dialog().getTitleText());
        waitFor(() -> "New Trip".equals(Trip.getCurrentTrip().name));
        // The server's list begins with the three trips signIn added, so index 3 is the one this
        // button created.
        long created = server.trips(email).get(3).id;
        assertEquals(created, Trip.getCurrentTripId());
        assertEquals("plan#/trip/" + created, loaded());
        assertEquals("New Trip", Trip.getDao().queryForId(created).name);
        assertEquals("Ann Lee|New Trip", rows().get(0));
        list.getChildAt(0).performClick();
        assertEquals("New Trip", rows().get(1));

        // A revoked token: the failure shows, then the API's 401 signs the user out.
        server.revokeToken(User.getCurrentUser().token);
        frames();
        home.findViewById(R.id.fragment_navigation_btn_create_trip).performClick();
        waitFor(() -> "Trip creation failed.".equals(dialog().getTitleText()));
        assertEquals(SweetAlertDialog.ERROR_TYPE, dialog().getAlerType());
        // The failed request added nothing on the server, which still holds four trips.
        assertEquals(4, server.trips(email).size());
        waitFor(() -> User.getCurrentUser() == null);
        assertTrue(home.isFinishing());
        Intent login = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("accidental", false));
    }

    @Test
    public void navigationRowsLoadTheirPages() throws Exception {
        launch();
        String trip = "plan#/trip/" + paris;
        // Each pair is a row label and the page it must load; trip pages sit under current Paris,
        // and account pages name no trip.
        String[][] pages = {{"Itinerary", trip}, {"Search", trip + "/discover"}, {"Ideas", trip + "/ideas"},
                {"Expenses", trip + "/trip-expenses"}, {"Profile", "account/profile"}, {"Password", "account/password"},
                {"Wallet", "account/wallet"}, {"Notification Preferences", "account/email"}};
        for (String[] page : pages) {
            // Resetting first means a row that loads nothing cannot pass on an earlier load.
            RenbeviaWebView.getInstance().loadUrl("about:blank");
            row(page[0]).performClick();
            assertEquals(page[0], page[1], loaded());
        }
        // Get Help opens a separate NewWebViewActivity at the server's contact page instead of
        // using the shared view.
        row("Get Help").performClick();
        Intent help = shadowOf(home).getNextStartedActivity();
        assertEquals(NewWebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(server.baseUrl() + "contact", help.getStringExtra("url"));
        for (String user : new String[] {email, "Unknown"}) {
            // The second pass clears the username, so the feedback text must read "User: Unknown".
            if (user.equals("Unknown")) User.getCurrentUser().username = null;
            row("Send App Feedback").performClick();
            Intent chooser = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("support@renbevia.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("User: " + user + "\nDevice: "));
        }
    }

    @Test
    public void activeTripsAreKeptForOffline() throws Exception {
        launch();
        // The static map of running downloads, keyed by trip id, read by reflection.
        LongSparseArray<DownloadingWebView> downloads = ReflectionHelpers.getStaticField(DownloadingWebView.class, "mDownloadingInstances");
        waitFor(() -> downloads.size() == 2);
        // Active Rome and Paris download; canceled Oslo does not.
        assertTrue(downloads.get(rome) != null && downloads.get(oslo) == null);
        DownloadingWebView view = downloads.get(paris);
        // Starting a trip that is already downloading returns false and leaves the same view in
        // the map.
        assertFalse(DownloadingWebView.startDownloading(Trip.getDao().queryForId(paris)));
        assertTrue(view == downloads.get(paris));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the view asks for its page after 500 ms
        String page = server.baseUrl() + "plan#/trip/" + paris, script = server.baseUrl() + "combres.axd/app-js";
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The WebView's part: it asks the client for each resource of the page, off the main thread.
        Thread host = new Thread(() -> {
            client.shouldInterceptRequest(view, request(page));
            client.shouldInterceptRequest(view, request(script));
        });
        host.start();
        File folder = new File(CacheableWebView.getCachePathForTrip(paris).toString());
        // One file per intercepted resource: the folder must hold two, and the trip then counts as
        // offline.
        waitFor(() -> !host.isAlive() && folder.list() != null && folder.list().length == 2);
        assertTrue(Trip.getDao().queryForId(paris).isOffline());
        // With the user offline, the client answers the script from the cached copy, whose body is
        // what the test server returned for that path.
        OfflineModeUtility.setUserOffline(true);
        String cached = new String(client.shouldInterceptRequest(view, request(script)).getData().readAllBytes());
        OfflineModeUtility.setUserOffline(false);
        assertTrue(cached, cached.contains("<h1>combres.axd/app-js</h1>"));

        // A page that fails to load, or reports an error, ends its download, so the trip can be downloaded again.
        DownloadingWebView romeView = downloads.get(rome);
        shadowOf(romeView).getWebViewClient().onReceivedError(romeView, WebViewClient.ERROR_CONNECT, "down", page);
        // Paris's script bridge reports an error; setAccessible lets the reflective call through
        // whatever the bridge class's visibility.
        Object bridge = shadowOf(view).getJavascriptInterface("AndroidBridge");
        Method error = bridge.getClass().getMethod("renbeviaError", String.class);
        error.setAccessible(true);
        error.invoke(bridge, "{}");
        waitFor(() -> downloads.size() == 0);
        // With both entries gone, Paris can start downloading again.
        assertTrue(DownloadingWebView.startDownloading(Trip.getDao().queryForId(paris)));
    }

    /**
     * Builds a WebResourceRequest as a dynamic proxy: getUrl answers the given URL, getMethod
     * answers GET, and any other call answers an empty map, the type getRequestHeaders returns.
     */
    static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url)
                        : method.getName().equals("getMethod") ? "GET" : new HashMap<String, String>());
    }

    @Test
    public void eachPushNotificationOpensItsOwnTripAndPage() throws Exception {
        signIn();
        long[] trips = {rome, paris, oslo};
        String[][] pushes = {{"Question_Push", "questionUrl"}, {"Payment_Received_Push", "tripExpensesUrl"}, {"Cash_Payment_Push", "tripExpensesUrl"}};
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < pushes.length; i++) {
            Bundle data = new Bundle();
            data.putString("type", pushes[i][0]);
            data.putString("message", "Look");
            // For the first push the data reads {"tripId":"<rome
            // id>","questionUrl":"plan#/trip/<rome id>/Question_Push"}, so each page path names
            // its trip and push type.
            data.putString("data", "{\"tripId\":\"" + trips[i] + "\",\"" + pushes[i][1] + "\":\"plan#/trip/" + trips[i] + "/" + pushes[i][0] + "\"}");
            eu.inloop.easygcm.EasyGcm.deliverMessage(RuntimeEnvironment.getApplication(), data);
            // Copied into an effectively final local for the lambda; the tray must grow by one per
            // push, so a later push does not replace an earlier notification.
            int shown = i + 1;
            waitFor(() -> shadowOf(notifications).size() == shown);
        }
        // All three wait in the tray; each tap opens its own push.
        List<Notification> tray = shadowOf(notifications).getAllNotifications();
        for (int i = 0; i < pushes.length; i++) {
            // Starts the home screen from the intent saved in each notification's content
            // PendingIntent, as a tap would.
            ActivityController<HomeActivity> opened = Robolectric.buildActivity(HomeActivity.class, shadowOf(tray.get(i).contentIntent).getSavedIntent()).setup();
            assertEquals(trips[i], Trip.getCurrentTripId());
            assertEquals("plan#/trip/" + trips[i] + "/" + pushes[i][0], loaded());
            // Destroyed here, since closeHome closes only the controller field.
            opened.pause().stop().destroy();
        }
    }
}
