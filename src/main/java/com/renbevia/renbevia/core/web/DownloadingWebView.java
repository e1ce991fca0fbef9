/*
 * Loads a trip's plan page in a WebView that is never attached, so that the interception in
 * CacheableWebView fetches that page's resources and stores them on disk. startDownloading keeps
 * at most one view per trip id in a static map. The page reports back through the AndroidBridge
 * object: appReady posts TripWebViewLoadedEvent and removes and destroys the view ten seconds
 * later, while renbeviaError removes and destroys it at once.
 */
package com.renbevia.renbevia.core.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.support.v4.util.LongSparseArray;

import com.renbevia.renbevia.core.Constants;
import com.renbevia.renbevia.core.TraveCation;
import com.renbevia.renbevia.core.events.TripWebViewLoadedEvent;
import com.renbevia.renbevia.core.models.Trip;
import com.renbevia.renbevia.core.utilities.ThreadManager;
import com.renbevia.renbevia.core.utilities.TraveLog;

import de.greenrobot.event.EventBus;

@SuppressLint("ViewConstructor")
public class DownloadingWebView extends RenbeviaWebView
{
    static final String TAG = DownloadingWebView.class.getSimpleName();
    /**
     * Keyed by trip id. An entry lasts from startDownloading until appReady's delayed cleanup or
     * stopDownloading removes it, and the map keeps the view referenced until then.
     */
    static final LongSparseArray<DownloadingWebView> mDownloadingInstances = new LongSparseArray<>(2);

    /**
     * getTrip in the base class reads this to choose the trip's cache folder.
     */
    public final Trip trip;

    /**
     * Private, so views are created only through startDownloading, which registers them in the
     * map.
     */
    private DownloadingWebView(Context application, final Trip trip)
    {
        super(application);
        this.trip = trip;
        init();
    }

    /**
     * Returns false and does nothing if the trip already has a view; for example, a second call
     * for trip 42 before cleanup is rejected.
     */
    public static boolean startDownloading(final Trip trip)
    {
        final boolean result;
        if (mDownloadingInstances.get(trip.tripId) != null)
        {
            TraveLog.v(TAG, "Rejecting download for trip " + trip.tripId + " because it's already downloading.");
            result = false;
        }
        else
        {
            TraveLog.v(TAG, "Starting download for trip " + trip.tripId);
            DownloadingWebView webView = new DownloadingWebView(TraveCation.getApplication(), trip);
            mDownloadingInstances.put(trip.tripId, webView);
            result = true;
        }

        return result;
    }

    /**
     * Ends a download whose page failed: the view is removed, so the trip can be downloaded again,
     * and destroyed. Call it on the main thread.
     */
    void stopDownloading()
    {
        mDownloadingInstances.remove(trip.tripId);
        destroy();
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    private void init()
    {
        clearHistory();
        resetWebView();

        // The load is posted 500 ms later on the main thread, so it runs only after the
        // AndroidBridge registration below has taken effect.
        ThreadManager.delayOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                // This URL matches the plan#/trip/ rule in CacheableWebView, so WebView loads it
                // while a background copy is fetched and cached.
                loadUrl(Constants.getBaseUrl() + "plan#/trip/" + trip.tripId);
            }
        }, 500);

        addJavascriptInterface(new Object()
        {
            @JavascriptInterface
            public void sendEvent(String event)
            {
                TraveLog.v(TAG, "sendEvent - " + event);
            }

            @JavascriptInterface
            public void appReady(String data)
            {
                EventBus.getDefault().post(new TripWebViewLoadedEvent());

                TraveLog.v(TAG, "appReady - " + data);

                ThreadManager.delayOnMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        TraveLog.v(TAG, "Removing download for trip " + trip.tripId);
                        mDownloadingInstances.remove(trip.tripId);
                        resetWebView();
                        destroy();
                    }
                }, 10000);
            }

            @JavascriptInterface
            public void renbeviaError(String data)
            {
                TraveLog.v(TAG, "renbeviaError - " + data);

                // The page will not report ready, so the download ends now.
                ThreadManager.runOnUi(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        stopDownloading();
                    }
                });
            }
        }, "AndroidBridge");
    }
}
