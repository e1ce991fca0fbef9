/*
 * Tests the single RenbeviaWebView that HomeActivity and SharedWebViewActivity pass between them,
 * with the test doing the WebView engine's part: it calls the client's shouldInterceptRequest,
 * shouldOverrideUrlLoading and onPageFinished, invokes the AndroidBridge object by reflection, and
 * reads the app's messages to the page from the last loaded javascript: URL. startHome stores a
 * new signed-in user with one trip, builds HomeActivity and waits for a current trip and online
 * mode; every test begins with it, and ContactPickerTest reuses it with the other static helpers.
 * Bridge and intercept calls go through offMain, which runs them on their own thread while waitFor
 * polls.
 */
package com.renbevia.renbevia.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.renbevia.renbevia.AppTestCase;
import com.renbevia.renbevia.R;
import com.renbevia.renbevia.core.events.TripWebViewLoadedEvent;
import com.renbevia.renbevia.core.models.Trip;
import com.renbevia.renbevia.core.models.User;
import com.renbevia.renbevia.core.web.CacheableWebView;
import com.renbevia.renbevia.core.web.OfflineModeUtility;
import com.renbevia.renbevia.core.web.RenbeviaWebView;
import com.renbevia.renbevia.home.HomeActivity;
import com.renbevia.renbevia.home.SharedWebViewActivity;
import com.renbevia.renbevia.login.LoginActivity;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The shared web view of a signed-in user's home screen; the test does the WebView host's part. */
public class WebViewTest extends AppTestCase {

    /**
     * Raised on each startHome, so every call signs in a new email (ann1@..., ann2@...) and server
     * accounts from earlier tests in the same run do not collide.
     */
    private static int sUsers;
    /**
     * The current test's email, which ContactPickerTest uses to look up that user's trips on the
     * server.
     */
    static String email;

    static HomeActivity startHome() {
        email = "ann" + ++sUsers + "@example.com";
        storeSignedInUser("Ann Lee", email);
        server.addTrip(email, "Lisbon", false);
        // Offline mode carries over between tests in one process, so it is cleared before
        // HomeActivity starts.
        OfflineModeUtility.setUserOffline(false); // the offline mode an earlier test left
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Both must hold: the trip loaded and offline mode off, before any web view assertion.
        waitFor(() -> Trip.getCurrentTrip() != null && !OfflineModeUtility.isOffline());
        return home;
    }

    static RenbeviaWebView webView() {
        // One instance for the whole app; every helper here goes through it, whichever activity
        // holds it.
        return RenbeviaWebView.getInstance();
    }

    static WebViewClient client() {
        return shadowOf(webView()).getWebViewClient();
    }

    /** Off the main thread, as a WebView calls its client and bridge, while the main looper runs. */
    static <T> T offMain(Callable<T> call) throws Exception {
        // FutureTask keeps the call's result, and get() rethrows the call's exception wrapped in
        // an ExecutionException.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // Polls rather than blocking, so main-thread work the call waits on can still run.
        waitFor(task::isDone);
        return task.get();
    }

    /** The page's script calling the AndroidBridge object. */
    static void bridge(String method, String data) throws Exception {
        Object bridge = shadowOf(webView()).getJavascriptInterface("AndroidBridge");
        // The bridge method is looked up by name with a single String parameter; setAccessible
        // allows a call when the bridge's class is not public.
        Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        offMain(() -> m.invoke(bridge, data));
    }

    /** The message last sent to the page's WebViewJavascriptBridge. */
    static JSONObject sentToPage() throws Exception {
        String url = shadowOf(webView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:WebViewJavascriptBridge._dispatchMessageFromJava('"));
        // The JSON is between the first and last single quote, with \" unescaped before \\: for
        // instance the text {\"a\":1} becomes {"a":1}.
        return new JSONObject(url.substring(url.indexOf('\'') + 1, url.lastIndexOf('\'')).replace("\\\"", "\"").replace("\\\\", "\\"));
    }

    static WebResourceResponse intercept(String url) throws Exception {
        // A plain GET with an Accept header that is not for the main frame; the headers are copied
        // into a HashMap so the client can add to them.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(Map.of("Accept", "*/*")); }
        };
        return offMain(() -> client().shouldInterceptRequest(webView(), request));
    }

    static String text(WebResourceResponse response) throws IOException {
        // Reads the whole body into a string using the platform's default charset.
        return new String(response.getData().readAllBytes());
    }

    static void assertSignedOut(Activity home) {
        assertNull(User.getCurrentUser());
        assertTrue(home.isFinishing());
        // The next activity is read from the application, because signing out starts LoginActivity
        // from there.
        assertEquals(LoginActivity.class.getName(), shadowOf(home.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pagesAreFetchedCachedAndServedOffline() throws Exception {
        HomeActivity home = startHome();
        Trip trip = Trip.getCurrentTrip();
        String page = server.baseUrl() + "contact";
        // A page fetched online is served unchanged; the server also records which trip token came
        // with the request.
        assertEquals("<html><body><h1>contact</h1></body></html>", text(intercept(page)));
        assertEquals(Long.toString(trip.tripId), server.pageTripToken("contact"));
        // Images are cached at the cache root and pages in the trip's folder, hence one file in
        // the trip folder and two entries at the root.
        intercept(server.baseUrl() + "Content/app/images/Trip-image.png");
        File tripDir = new File(CacheableWebView.getCachePathForTrip(trip.tripId).toString());
        File root = new File(CacheableWebView.getCachePathRoot().toString());
        waitFor(() -> tripDir.list().length == 1 && root.list().length == 2); // the image beside the trip's folder
        assertTrue(trip.isOffline());
        // The trip's last sync date must fall within the last 60 seconds.
        assertTrue(System.currentTimeMillis() - trip.getLastSyncDate().getTime() < 60000);

        assertNull(intercept(page)); // 304: the cached copy stays
        OfflineModeUtility.setUserOffline(true);
        // Offline, a cached page is served from disk with status 200 and utf-8 encoding.
        WebResourceResponse cached = intercept(page);
        assertEquals(200, cached.getStatusCode());
        assertEquals("utf-8", cached.getEncoding());
        assertEquals("<html><body><h1>contact</h1></body></html>", text(cached));
        // A page never fetched has no cached copy, so offline it gets null and the WebView handles
        // it.
        assertNull(intercept(server.baseUrl() + "profile"));

        trip.deleteTrip(false);
        // Deleting the trip deletes its cache folder too.
        assertFalse(tripDir.exists());

        OfflineModeUtility.setUserOffline(false);
        // With the token revoked, the server answers 401, and the app signs the user out.
        server.revokeToken(User.getCurrentUser().token);
        assertNull(intercept(page)); // 401
        waitFor(() -> User.getCurrentUser() == null);
        assertSignedOut(home);
    }

    @Test
    public void offlineModeReachesThePage() throws Exception {
        startHome();
        OfflineModeUtility.setUserOffline(true);
        waitFor(() -> true);
        // Offline switches the WebView to cache-only loading and tells the page that the internet
        // is unavailable.
        assertEquals(WebSettings.LOAD_CACHE_ONLY, webView().getSettings().getCacheMode());
        JSONObject message = sentToPage();
        assertEquals("setInternetAvailability", message.getString("handlerName"));
        assertFalse(message.getJSONObject("data").getBoolean("isInternetAvailable"));
    }

    /** E.g. "discussion" gives base URL + "plan#/trip/1/discussion". */
    static String tripPage(String page) {
        return server.baseUrl() + "plan#/trip/" + Trip.getCurrentTripId() + "/" + page;
    }

    /** The shared screen the activity started (request 7), with its title. */
    static Intent sharedScreen(Activity from, String title) {
        // Shared screens are started for a result with request code 7.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        // The "type" extra is the WebViewType enum, whose title the screen shows.
        assertEquals(title, ((SharedWebViewActivity.WebViewType) started.intent.getSerializableExtra("type")).title);
        assertEquals(SharedWebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    @Test
    public void linksOpenMailOutsideOrSharedScreensOrStay() {
        HomeActivity home = startHome();
        // Returning true means the app handled the link itself: a mailto becomes ACTION_SEND with
        // the address in EXTRA_EMAIL and the cc list split at commas.
        assertTrue(client().shouldOverrideUrlLoading(webView(), "mailto:bea@example.com?subject=Lisbon&cc=cy@example.com,dee@example.com"));
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("bea@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertArrayEquals(new String[] {"cy@example.com", "dee@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
        // A link to any other host opens outside the app with ACTION_VIEW.
        assertTrue(client().shouldOverrideUrlLoading(webView(), "https://maps.example.org/lisbon"));
        Intent outside = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://maps.example.org/lisbon", outside.getDataString());
        // Returning false lets the WebView load trip pages itself.
        assertFalse(client().shouldOverrideUrlLoading(webView(), tripPage("ideas")));
        client().onPageFinished(webView(), tripPage("discover")); // search opens only from a shared screen
        assertNull(shadowOf(home).getNextStartedActivity());

        // Each trip page path maps to the shared screen title it opens, e.g. "idea/3" opens
        // "Idea".
        String[][] pages = {{"discussion", "Discussion"}, {"idea/3", "Idea"}, {"question/4", "Question"}, {"invites", "Invites"}};
        for (String[] page : pages) {
            client().onPageFinished(webView(), tripPage(page[0]));
            sharedScreen(home, page[1]);
        }

        webView().addToViewGroup(home, null); // detached: links are still routed
        assertFalse(client().shouldOverrideUrlLoading(webView(), tripPage("ideas")));
        assertTrue(client().shouldOverrideUrlLoading(webView(), "https://maps.example.org/porto"));
        assertEquals("https://maps.example.org/porto", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void blankPageWithForwardHistoryFinishesTheStackAndLogoutSignsOut() {
        HomeActivity home = startHome();
        // A shared screen sits above home, so the blank page below must finish both.
        Activity shared = Robolectric.buildActivity(SharedWebViewActivity.class,
                new Intent().putExtra("type", SharedWebViewActivity.WebViewType.IDEA)).setup().get();
        shadowOf(webView()).pushEntryToHistory(tripPage("")); // the host: the pages that loaded
        shadowOf(webView()).pushEntryToHistory(tripPage("idea/3"));
        // Going back leaves forward history; the app finishes the stack when about:blank loads and
        // clears that history.
        webView().goBack();
        client().onPageFinished(webView(), "about:blank");
        assertTrue(home.isFinishing() && shared.isFinishing());
        assertFalse(webView().canGoForward());

        home = startHome();
        webView().resetAndLoadUrl(tripPage("discussion")); // e.g. a push's page, asked for just before the sign-out
        // Loading the logout URL signs the user out.
        client().onPageFinished(webView(), server.baseUrl() + "account/logout");
        assertSignedOut(home);
        // After a second the page asked for earlier has loaded, without the X-AUTH header, since
        // no user is signed in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(tripPage("discussion"), shadowOf(webView()).getLastLoadedUrl());
        assertFalse(shadowOf(webView()).getLastAdditionalHttpHeaders().containsKey("X-AUTH"));
    }

    @Test
    public void sharedScreensTakeTheWebViewAndGiveItBack() {
        HomeActivity home = startHome();
        View homeContainer = home.findViewById(R.id.activity_home_layout_webview_container);
        shadowOf(webView()).pushEntryToHistory(tripPage(""));
        shadowOf(webView()).pushEntryToHistory(tripPage("discussion"));
        client().onPageFinished(webView(), tripPage("discussion"));
        Intent intent = sharedScreen(home, "Discussion");

        SharedWebViewActivity shared = Robolectric.buildActivity(SharedWebViewActivity.class, intent).setup().get();
        View sharedContainer = shared.findViewById(R.id.activity_shared_web_view_layout_webview_container);
        // Opening a shared screen moves the single WebView into that screen's container.
        assertSame(sharedContainer, webView().getParent());
        assertEquals("Discussion", shared.getSupportActionBar().getTitle());
        // The WebView starts transparent and is fully shown within two seconds.
        assertEquals(0f, webView().getAlpha(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1f, webView().getAlpha(), 0f);

        shadowOf(webView()).pushEntryToHistory(tripPage("discover"));
        client().onPageFinished(webView(), tripPage("discover"));
        Intent searchIntent = sharedScreen(shared, "Search");
        SharedWebViewActivity search = Robolectric.buildActivity(SharedWebViewActivity.class, searchIntent).setup().get();
        assertTrue(shadowOf(search).clickMenuItem(android.R.id.home));
        // Up from the nested search screen finishes with result code 8.
        assertEquals(8, shadowOf(search).getResultCode());
        shadowOf(shared).receiveResult(searchIntent, 8, null);
        // Receiving code 8 gives the WebView back to the discussion screen at its earlier page.
        assertSame(sharedContainer, webView().getParent());
        assertEquals(tripPage("discussion"), webView().getUrl());

        shared.onBackPressed();
        assertEquals(8, shadowOf(shared).getResultCode());
        shadowOf(home).receiveResult(intent, 8, null);
        // Back from the discussion screen hands the WebView to home at the trip's root page.
        assertSame(homeContainer, webView().getParent());
        assertEquals(tripPage(""), webView().getUrl());
    }

    /**
     * Subscriber found by EventBus through its onEvent method; the flag is volatile because the
     * event may be delivered on a thread other than the test's.
     */
    public static class Loaded {
        public volatile boolean seen;

        public void onEvent(TripWebViewLoadedEvent event) {
            seen = true;
        }
    }

    /**
     * Returns "" when the file cannot be read, so it simply counts as no match.
     */
    static String read(File file) {
        try {
            return Files.readString(file.toPath());
        } catch (IOException e) {
            return "";
        }
    }

    @Test
    public void bridgeAnswersCallbacksAndReportsLoads() throws Exception {
        HomeActivity home = startHome();
        Object[] answer = new Object[1];
        // The request goes to the page with a callback id; the test reads that id and answers it
        // through the bridge, and the callback gets the data.
        webView().executeJavascript("getTripName", null, (data, error) -> answer[0] = data);
        bridge("sendEvent", "{\"responseId\":\"" + sentToPage().getString("callbackId") + "\",\"responseData\":\"Lisbon\"}");
        assertEquals("Lisbon", answer[0]);

        Loaded loaded = new Loaded();
        EventBus.getDefault().register(loaded);
        // appReady must post a TripWebViewLoadedEvent while the subscriber is registered.
        bridge("appReady", "{}");
        EventBus.getDefault().unregister(loaded);
        assertTrue(loaded.seen);
        // Polls until some file in the app's "logs" directory records a WebViewLoadingTime entry.
        waitFor(() -> Arrays.stream(home.getDir("logs", 0).listFiles()).anyMatch(f -> read(f).contains("WebViewLoadingTime=")));
    }
}
