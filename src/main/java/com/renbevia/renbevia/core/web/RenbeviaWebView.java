/*
 * Hosts the web app, talks to it over a JavaScript bridge and turns some page URLs into native
 * screens. executeJavascript serializes each outgoing call to JSON and tags it with a fresh
 * callbackId, which it registers in the shared Callbacks map. It then dispatches the call through
 * a javascript: URL. Replies arrive in the bridge's sendEvent and are matched back by responseId.
 * The view and chrome clients installed in init call handleRoute on navigation and forward
 * everything else to any client set by a caller, which is only stored as a child. Loads through
 * loadUrl carry the signed-in user's token and client headers.
 */
package com.renbevia.renbevia.core.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.renbevia.renbevia.core.Constants;
import com.renbevia.renbevia.core.TraveCation;
import com.renbevia.renbevia.core.events.FinishActivitiesEvent;
import com.renbevia.renbevia.core.events.TripWebViewLoadedEvent;
import com.renbevia.renbevia.core.models.Trip;
import com.renbevia.renbevia.core.models.User;
import com.renbevia.renbevia.core.utilities.IntentUtility;
import com.renbevia.renbevia.core.utilities.NumberUtility;
import com.renbevia.renbevia.core.utilities.SerializationUtility;
import com.renbevia.renbevia.core.utilities.Stopwatch;
import com.renbevia.renbevia.core.utilities.ThreadManager;
import com.renbevia.renbevia.core.utilities.TraveLog;
import com.renbevia.renbevia.home.HomeActivity;
import com.renbevia.renbevia.home.SharedWebViewActivity;
import com.renbevia.renbevia.home.contacts.ContactPickerActivity;
import com.renbevia.renbevia.login.LoginActivity;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class RenbeviaWebView extends CacheableWebView {

    /**
     * Shared view returned by getInstance, created on first use with the activity that was current
     * then as its context.
     */
    private static RenbeviaWebView instance;
    private static final AtomicInteger CallbackCounter = new AtomicInteger(0);
    /**
     * Static, so positions pushed by pushCurrentHistoryIndex are shared by every instance. Each
     * entry is a back-forward index to return to.
     */
    private static final Stack<Integer> mHistoryIndexStack = new Stack<Integer>();
    /**
     * Pending responses keyed by callbackId. executeJavascript writes to this map and sendEvent
     * reads from it on the bridge thread, hence the concurrent map.
     */
    final static Map<String, RenbeviaJavascriptResponse> Callbacks = new ConcurrentHashMap<>();
    /**
     * Clients given by callers through the overridden setters. The wrapping clients forward to
     * them when they are non-null.
     */
    WebViewClient mWebViewClientChild;
    WebChromeClient mWebChromeClientChild;
    /**
     * Set when a DISCOVER route launches its screen, so a later page finish does not launch it
     * again. Cleared in popLastHistoryIndex.
     */
    private boolean mOnDiscover;
    /**
     * Timer started by loadTrip and stopped in appReady to log how long the trip page took. Set
     * back to null once reported.
     */
    String mTimerUuid;

    public static RenbeviaWebView getInstance() {
        // Later calls return the same view even if the current activity has since changed.
        if (instance == null) {
            instance = new RenbeviaWebView(TraveCation.getCurrentActivity());
        }
        return instance;
    }

    public RenbeviaWebView(Context context) {
        super(context);
        init();
    }

    /**
     * Detaches the view from any old parent first, since a view can have only one parent, then
     * fills the new one. A null viewGroup only clears the attached activity and leaves the view
     * where it is.
     */
    public void addToViewGroup(Activity activity, ViewGroup viewGroup) {
        if (viewGroup == null) {
            mAttachedActivity = new WeakReference<>(null);
        } else {
            mAttachedActivity = new WeakReference<>(activity);
            removeFromParent();

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            viewGroup.addView(this, params);
        }
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setBuiltInZoomControls(false);
        // The suffix lets the web app see that it runs inside this client.
        settings.setUserAgentString(settings.getUserAgentString() + " com.renbevia.android");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets some insecure subresources load on secure pages from
            // Lollipop on.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // The parent setters are needed here because this class's own setters only store a child
        // client. These wrappers must be the real clients for routing and forwarding to work.
        super.setWebChromeClient(new RenbeviaWebChromeClient(this));
        super.setWebViewClient(new RenbeviaWebViewClient(this));

        // Downloading views get no bridge, so sendEvent and appReady are never called on them.
        if (!(this instanceof DownloadingWebView)) {
            addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void sendEvent(String data) {
                    TraveLog.v("sendEvent - " + data);

                    try {
                        JSONObject json = new JSONObject(data);

                        // A matching responseId marks a reply to executeJavascript. Its callback
                        // receives responseData, with the message's callbackId as the second
                        // argument. optString yields an empty string for a missing key, so a
                        // message without responseId falls to the else branch.
                        String responseId = json.optString("responseId");
                        if (Callbacks.containsKey(responseId)) {
                            Callbacks.get(responseId).onResponse(json.opt("responseData"), json.optString("callbackId"));
                        } else {
                            // Otherwise the data field names a native action. An unknown or
                            // missing name, which gives an empty string, is ignored.
                            String internalName = json.optString("data");
                            if (internalName != null) {
                                switch (internalName) {
                                    case "NotifBridgeImportNativeContactsSMS":
                                        // The web app's callbackId is handed to the contact picker
                                        // inside the callback object.
                                        contactsSms(new RenbeviaJavascriptCallback(json.optString("callbackId")));
                                        break;
                                    case "NotifBridgeImportNativeContactsEmail":
                                        contactsEmail(new RenbeviaJavascriptCallback(json.optString("callbackId")));
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON from the page is reported rather than thrown into the
                        // bridge thread.
                        TraveLog.reportException(e);
                    }
                }

                @JavascriptInterface
                public void appReady(final String data) {
                    EventBus.getDefault().post(new TripWebViewLoadedEvent());
                    // Bridge methods run on a WebView background thread, so the view-side handling
                    // is posted to the UI thread.
                    ThreadManager.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            RenbeviaWebView.this.onEventMainThread(null);
                        }
                    });
                    // Elapsed time of the timer started in loadTrip, rounded to two places and
                    // logged with the offline state.
                    String time = "WebViewLoadingTime=" + NumberUtility.round(Stopwatch.stopTimeForUUID(mTimerUuid), 2);
                    String offline = ",Offline=" + OfflineModeUtility.isOffline();
                    TraveLog.i(time + offline);
                    mTimerUuid = null;
                    TraveLog.v("appReady - " + data);
                }

                @JavascriptInterface
                public void renbeviaError(String data) {
                }
            }, "AndroidBridge");
        }
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        mWebViewClientChild = client;

    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        mWebChromeClientChild = client;
    }

    /**
     * Opens the contact picker in email mode through the weakly held attached activity, so the
     * view does not keep that activity alive. contactsSms below does the same in SMS mode.
     */
    final void contactsEmail(RenbeviaJavascriptCallback callback) {
        Intent intent = ContactPickerActivity.getIntent(TraveCation.getCurrentActivity(), ContactPickerActivity.TYPE_EMAIL, callback);
        IntentUtility.launchIntentWithWeakActivity(mAttachedActivity, intent, 10);
    }

    final void contactsSms(RenbeviaJavascriptCallback callback) {
        Intent intent = ContactPickerActivity.getIntent(TraveCation.getCurrentActivity(), ContactPickerActivity.TYPE_SMS, callback);
        IntentUtility.launchIntentWithWeakActivity(mAttachedActivity, intent, 9);
    }

    public void executeJavascript(final String handlerName, Object data, RenbeviaJavascriptResponse callback) {
        executeJavascript(handlerName, data, callback, false);
    }

    /**
     * With isEvent the message answers a web app request: handlerName becomes its responseId and
     * data its responseData. Otherwise data goes to the web app handler named handlerName.
     */
    public void executeJavascript(final String handlerName, Object data, RenbeviaJavascriptResponse callback, boolean isEvent) {
        Map<String, Object> params = new HashMap<>(2);
        if (isEvent) {
            params.put("responseData", data);
            params.put("responseId", handlerName);
        } else {
            params.put("data", data);
            params.put("handlerName", handlerName);
        }
        // A null callback is replaced with one that only logs the reply, so every message has a
        // registered response.
        final RenbeviaJavascriptResponse finalCallback = (callback == null) ? new RenbeviaJavascriptResponse() {
            @Override
            public void onResponse(Object data, String error) {
                TraveLog.v("WebApp responded to '" + handlerName + "' with '" + String.valueOf(data) + "'");
            }
        } : callback;
        // Ids are unique within the process. With the counter at 3 this gives callback-3, and the
        // next call gets callback-4.
        final String callbackId = "callback-" + CallbackCounter.getAndIncrement();
        params.put("callbackId", callbackId);
        Callbacks.put(callbackId, finalCallback);
        final String json = SerializationUtility.toJson(params);
        TraveLog.v("Sending '" + json + "' to WebApp");
        // Escapes the JSON so it can sit inside the single-quoted JavaScript string below.
        // Backslashes are replaced first; doing them later would double the backslashes added for
        // quotes. For example {"a":"it's"} becomes {\"a\":\"it\'s\"}. U+2028 and U+2029 are
        // escaped because older JavaScript ends string literals at them.
        final String message = json.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\f", "\\f").replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
        // loadUrl must run on the UI thread, and callers may be on other threads. The explicit
        // parent call also bypasses this class's loadUrl override.
        ThreadManager.runOnUi(new Runnable() {
            @Override
            public void run() {
                RenbeviaWebView.super.loadUrl("javascript:WebViewJavascriptBridge._dispatchMessageFromJava('" + message + "');");
            }
        });
    }

    private void removeFromParent() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Saves the current back-forward position for popLastHistoryIndex. With includeLast the saved
     * position is one earlier: at index 5 it pushes 4.
     */
    public void pushCurrentHistoryIndex(boolean includeLast) {
        int index = copyBackForwardList().getCurrentIndex();
        if (includeLast) {
            index--;
        }
        mHistoryIndexStack.push(index);
    }

    /**
     * Moves by the difference between the saved and current positions: saved 2 and current 5 gives
     * goBackOrForward(-3). Does nothing when no position is saved. It also clears mOnDiscover, so
     * Discover can be routed again.
     */
    public void popLastHistoryIndex() {
        if (!mHistoryIndexStack.isEmpty()) {
            mOnDiscover = false;
            WebBackForwardList historyList = this.copyBackForwardList();
            int index = mHistoryIndexStack.pop().intValue() - historyList.getCurrentIndex();
            this.goBackOrForward(index);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> headers) {
        // A null map is replaced with a new one. A caller's map gets the headers added to it
        // directly.
        Map<String, String> myHeaders = headers == null ? new HashMap<String, String>(2) : headers;
        // With no user signed in, e.g. just after a logout, the page loads without a token.
        if (User.getCurrentUser() != null) {
            myHeaders.put("X-AUTH", User.getCurrentUser().token);
        }
        myHeaders.put("RENBEVIA-CLIENT-PLATFORM-ID", "com.renbevia.android");
        myHeaders.put("RENBEVIA-CLIENT-PLATFORM-BUILD-ID", Integer.toString(14));
        super.loadUrl(url, myHeaders);
    }

    @Override
    public void loadUrl(String url) {
        loadUrl(url, null);
    }

    /**
     * Starts the load timer before loading the web app's trip route. appReady stops the timer when
     * the page reports ready.
     */
    public void loadTrip(Trip trip) {
        mTimerUuid = Stopwatch.startTimer();
        loadUrl(Constants.getBaseUrl() + "plan#/trip/" + trip.tripId);
    }

    public void resetWebView() {
        super.loadUrl("about:blank");
    }

    /**
     * Blanks the page, then half a second later loads the URL on the main thread through the
     * header-adding loadUrl.
     */
    public void resetAndLoadUrl(final String url) {
        resetWebView();
        ThreadManager.delayOnMainThread(new Runnable() {
            @Override
            public void run() {
                loadUrl(url);
            }
        }, 500);
    }

    /**
     * Maps a URL to a native action using the attached activity. Returns true only when the URL is
     * handled here (mail links, external links and logout), which makes shouldOverrideUrlLoading
     * cancel the load. Other routes may open a screen but still return false. Downloading views
     * route nothing. checkActivity is passed on to the launch helpers: the client passes true
     * after a page finishes and false when deciding on a navigation.
     */
    final boolean handleRoute(final String url, boolean checkActivity) {
        if (!(this instanceof DownloadingWebView)) {
            switch (UrlRouter.routeType(mAttachedActivity.get(), url)) {
                case NONE:
                    break;
                case MAILTO:
                    return true;
                case EXTERNAL:
                    // Uses the application context if the attached activity has been collected.
                    IntentUtility.launchExternalUrl(mAttachedActivity.get() != null ? mAttachedActivity.get() : TraveCation.getApplication(), url);
                    return true;
                case DISCUSSION:
                    // In-page routes open their screen only while home is the foreground activity.
                    if (TraveCation.getCurrentActivityClass() == HomeActivity.class) {
                        IntentUtility.launchDiscussion(mAttachedActivity.get(), checkActivity);
                    }
                    break;
                case IDEA:
                    if (TraveCation.getCurrentActivityClass() == HomeActivity.class) {
                        IntentUtility.launchIdea(mAttachedActivity.get(), checkActivity);
                    }
                    break;
                case QUESTION:
                    if (TraveCation.getCurrentActivityClass() == HomeActivity.class) {
                        IntentUtility.launchQuestion(mAttachedActivity.get(), checkActivity);
                    }
                    break;
                case BLANK:
                    // A blank page with forward history left finishes the other screens and clears
                    // the history. A blank page at the end of history changes nothing.
                    if (canGoForward()) {
                        EventBus.getDefault().post(new FinishActivitiesEvent());
                        clearHistory();
                    }
                    break;
                case INVITES:
                    if (TraveCation.getCurrentActivityClass() == HomeActivity.class) {
                        IntentUtility.launchInvites(mAttachedActivity.get(), checkActivity);
                    }
                    break;
                case DISCOVER:
                    // Launched only from the shared web view screen, and only once until
                    // mOnDiscover is cleared.
                    if (TraveCation.getCurrentActivityClass() == SharedWebViewActivity.class && !mOnDiscover) {
                        mOnDiscover = true;
                        IntentUtility.launchDiscover(mAttachedActivity.get(), checkActivity);
                    }
                    break;
                case LOGOUT:
                    // Screens are finished and the login screen is started before the user is
                    // logged out. NEW_TASK is required when the view's context is not an Activity.
                    EventBus.getDefault().post(new FinishActivitiesEvent());
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    User.logout();
                    return true;
            }
        }
        return false;
    }

    /**
     * Callback for a message sent to the web application through the javascript bridge.
     */
    public interface RenbeviaJavascriptResponse {
        /**
         * When the reply comes through sendEvent, the second argument holds the incoming message's
         * callbackId.
         */
        void onResponse(Object data, String error);
    }
}
