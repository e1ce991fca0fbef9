/*
 * Intercepts a WebView's resource requests and answers them either from the network or from an
 * on-disk cache of serialized responses, kept in folders per trip. The first constructor starts
 * two static Handler threads: RequestCacher fetches URLs in the background, and ResponseCacher
 * writes SerializableResponse objects to files named by the MD5 of the URL. When offline,
 * intercepted requests are answered only from that cache. When online, most GETs pass through
 * cacheNetworkResponse, which returns the response and also queues it for writing. Each view also
 * listens on EventBus for offline changes, switching its cache mode and, unless it is a
 * DownloadingWebView, telling the page about connectivity.
 */
package com.renbevia.renbevia.core.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.NetworkResponse;
import com.google.common.hash.Hashing;
import com.renbevia.renbevia.core.Constants;
import com.renbevia.renbevia.core.TraveCation;
import com.renbevia.renbevia.core.events.OfflineModeChanged;
import com.renbevia.renbevia.core.models.Trip;
import com.renbevia.renbevia.core.models.User;
import com.renbevia.renbevia.core.utilities.TraveLog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class CacheableWebView extends WebView
{
    /**
     * Shared by every instance and created by the first constructor that finds it null, so all
     * views queue their background fetches onto one thread.
     */
    static RequestCacher mRequestCacher;
    /**
     * There is a single writer thread, so cache files are written one message at a time in queue
     * order.
     */
    private static ResponseCacher mResponseCacher;
    static final String TAG = CacheableWebView.class.getSimpleName();

    // Holds no activity while the view is not attached.
    protected WeakReference<Activity> mAttachedActivity = new WeakReference<>(null);

    public CacheableWebView(Context context)
    {
        super(context);

        if (mRequestCacher == null)
        {
            final HandlerThread requestCacherThread = new HandlerThread("RequestCacher");
            requestCacherThread.start();
            mRequestCacher = new RequestCacher(requestCacherThread);
        }

        if (mResponseCacher == null)
        {
            final HandlerThread responseCacherThread = new HandlerThread("ResponseCacher");
            responseCacherThread.start();
            mResponseCacher = new ResponseCacher(responseCacherThread);
        }

        // init runs after both handlers exist, because the client it installs can post to them as
        // soon as a page starts loading.
        init();
    }

    /**
     * Returns a new builder on each call, so callers can append to it freely; the result is
     * filesDir followed by a separator and webviewCache.
     */
    public static StringBuilder getCachePathRoot()
    {
        return new StringBuilder(TraveCation.getApplication().getFilesDir().getAbsolutePath())
                .append(File.separator)
                .append("webviewCache");
    }

    /**
     * For example, trip 42 gives the root followed by a separator and 42.
     */
    public static StringBuilder getCachePathForTrip(final long tripId)
    {
        return getCachePathRoot()
                .append(File.separator)
                .append(tripId);
    }

    /**
     * A caller that passes no headers gets a fresh map; either way X-TRIP-TOKEN is added. Returns
     * null on a network failure, a 401 from the base URL, or any 3xx.
     */
    static SerializableResponse cacheNetworkResponse(String url, final Map<String, String> headersIn, long tripId)
    {
        final SerializableResponse result;

        Map<String, String> headers = headersIn;
        if (headers == null)
        {
            headers = new HashMap<>(1);
        }
        // The caller's own map is changed, so this header and any cache headers below stay in it
        // after the call.
        headers.put("X-TRIP-TOKEN", Long.toString(tripId));

        // Nothing cached yet, so force a full response instead of a conditional one
        File cachedFile = getCachedFileForUrl(url, tripId);
        if (cachedFile == null)
        {
            headers.put("Cache-Control", "no-cache");
            headers.put("If-None-Match", "");
            headers.put("If-Modified-Since", "");
        }

        // Blocks the calling thread until the request completes; callers run on WebView's
        // interception thread or on the RequestCacher thread.
        final RenbeviaResponse<NetworkResponse> renbeviaResponse = RenbeviaHttpClient.get(url)
                .setCustomHeaders(headers)
                .makeSyncRequestRaw();

        // A null response means the request failed, so nothing is cached.
        if (renbeviaResponse.response == null)
        {
            TraveLog.v(TAG, "null network response - " + url);
            result = null;
        }
        else if (renbeviaResponse.response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && url.startsWith(Constants.getBaseUrl()))
        {
            // Only a 401 from the app's own base URL logs the user out; a 401 from another host
            // falls through to the else branch and is cached like any other status.
            User.logout(true);
            return null;
        }
        else
        {
            result = new SerializableResponse(renbeviaResponse.response);
            // Any 3xx, 304 included, is neither written nor returned; a 304 therefore leaves the
            // existing file untouched, and the WebView gets null and loads the URL itself.
            if (result.statusCode >= 300 && result.statusCode <= 399)
            {
                if (result.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED)
                {
                    TraveLog.v(TAG, "Already cached and unchanged " + result.statusCode + " - " + url);
                }
                else
                {
                    TraveLog.v(TAG, "Didn't write status code " + result.statusCode + " - " + url);
                }

                return null;
            }

            // Every other status, 200 or 404 alike, is queued for writing and also returned to the
            // caller.
            String fullPath = getCachePathForUrl(url, tripId);
            // The write happens later on the ResponseCacher thread, so this method returns before
            // the file exists, and an immediate second lookup can still miss.
            mResponseCacher.obtainMessage(0, new ResponseCacher.ResponseCacherRequest(result, fullPath, url)).sendToTarget();
        }

        return result;
    }

    /**
     * Creates the target folder as a side effect, even when called only to look a file up. The
     * file name is the hex MD5 of the whole URL in the platform charset, so the same page URL
     * under two trips maps to two separate files.
     */
    private static String getCachePathForUrl(final String url, final long tripId)
    {
        String path = isTripSpecificUrl(url)
                ? CacheableWebView.getCachePathForTrip(tripId).toString()
                : CacheableWebView.getCachePathRoot().toString();
        new File(path).mkdirs();

        String hashedUrl = Hashing.md5().hashString(url, Charset.defaultCharset()).toString();
        String fullPath = path + File.separator + hashedUrl;

        return fullPath;
    }

    /**
     * Returns false only for the lower-case extensions png, jpg, gif and ico, which are stored
     * once in the root folder. Everything else goes into the trip folder, including URLs with no
     * extension (empty string) and upper-case ones such as PNG.
     */
    private static boolean isTripSpecificUrl(String url)
    {
        final String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return !extension.equals("png")
                && !extension.equals("jpg")
                && !extension.equals("gif")
                && !extension.equals("ico");
    }

    /**
     * Deserializes one SerializableResponse from the URL's file and converts it to a
     * WebResourceResponse. Returns null when no readable file exists, and lets read or
     * deserialization errors propagate.
     */
    static WebResourceResponse getCachedResponseForUrl(String url, long tripId)
            throws IOException, ClassNotFoundException
    {
        File file = getCachedFileForUrl(url, tripId);
        if (file == null)
        {
            return null;
        }

        // The file stream is closed even when the object stream cannot read its header.
        FileInputStream fileInputStream = new FileInputStream(file);
        try
        {
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            return ((SerializableResponse) objectInputStream.readObject()).toWebResponse();
        }
        finally
        {
            fileInputStream.close();
        }
    }

    private static File getCachedFileForUrl(final String url, final long tripId)
    {
        File file = new File(getCachePathForUrl(url, tripId));
        // An unreadable or missing file counts as a cache miss for every caller.
        return !file.canRead() ? null : file;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init()
    {
        WebSettings settings = getSettings();
        // Turns on WebView's own app cache under the cache dir, which is separate from the
        // webviewCache files this class writes.
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);

        // Registers this view so that onEventMainThread receives OfflineModeChanged.
        EventBus.getDefault().register(this);
        // Downloading views never take resources from WebView's own cache, so resources are loaded
        // from the network.
        if (this instanceof DownloadingWebView)
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        setWebViewClient(new WebViewClient()
        {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, final String url)
            {
                // On Lollipop and later this overload is reached only through the default request
                // overload, which here means non-GET requests, and it defers to the default. Older
                // versions call it for every request, treating each one as a GET with no headers.
                return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        ? super.shouldInterceptRequest(view, url)
                        : networkOrCachedStreamForUrl(url, null, "GET", false);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public WebResourceResponse shouldInterceptRequest(WebView view, final WebResourceRequest request)
            {
                // Only GETs are intercepted; their request headers are forwarded and
                // isRequestVariant is set to true.
                return (request.getMethod().equalsIgnoreCase("GET"))
                        ? networkOrCachedStreamForUrl(request.getUrl().toString(), request.getRequestHeaders(), request.getMethod(), true)
                        : super.shouldInterceptRequest(view, request);
            }

            // Returns a response to serve, or null so WebView loads the URL itself. Offline, it
            // reads only from the cache. Online, combres.axd bundles prefer the cache, some app
            // URLs are left to WebView (possibly with a background copy cached), and everything
            // else is fetched synchronously and cached.
            private WebResourceResponse networkOrCachedStreamForUrl(final String url, Map<String, String> headers, String method, boolean isRequestVariant)
            {
                WebResourceResponse result = null;

                // Matching URLs always return null, so WebView loads them directly and they are
                // never cached.
                if (!url.contains(":223/signalr")
                        && !url.contains("kissmetrics.com")
                        && !url.contains("leaddyno.com")
                        && !url.contains("/favicon")
                        && !url.contains("about:blank"))
                {
                    if (OfflineModeUtility.isOffline())
                    {
                        try
                        {
                            // The trip's cache folder comes from getTrip(); a miss leaves result
                            // null, which hands the request back to WebView.
                            result = getCachedResponseForUrl(url, getTrip().tripId);
                            if (result == null)
                            {
                                TraveLog.v(TAG, "Cache Miss " + url);
                            }
                        }
                        catch (Exception e)
                        {
                            // Any read error, including a corrupt or incompatible file, is
                            // reported and handled as a miss.
                            TraveLog.reportException(e);
                        }
                    }
                    else
                    {
                        // These bundles are served from disk even while online. On a miss or read
                        // error they fall through, match none of the app URL rules below, and end
                        // up fetched and cached synchronously.
                        if (url.startsWith(Constants.getBaseUrl() + "combres.axd"))
                        {
                            try
                            {
                                result = getCachedResponseForUrl(url, getTrip().tripId);
                                if (result != null)
                                {
                                    TraveLog.d(TAG, "Returning cached combres response");
                                    return result;
                                }
                            }
                            catch (IOException | ClassNotFoundException e)
                            {
                                TraveLog.reportException(e);
                            }
                        }

                        // These requests are left to WebView, so result stays null: API calls seen
                        // through the URL-only overload, the current trip's plan#/trip/ page, and
                        // any plan/ page. Through the request overload, API calls skip this branch
                        // and are served from the synchronous fetch below. For example, with
                        // tripId 42, base plus plan#/trip/42 matches the second case.
                        if ((!isRequestVariant && (url.startsWith(Constants.getBaseUrl() + "rest-api/") || url.startsWith(Constants.getBaseUrl() + "api/")))
                                || (url.startsWith(Constants.getBaseUrl() + "plan#/trip/" + getTrip().tripId))
                                || (url.startsWith(Constants.getBaseUrl() + "plan/")))
                        {
                            // plan/ pages are never cached; the other matches are fetched again on
                            // the RequestCacher thread, so a copy reaches disk without delaying
                            // WebView.
                            if (!url.startsWith(Constants.getBaseUrl() + "plan/"))
                            {
                                mRequestCacher.obtainMessage(0, new RequestCacher.RequestCacherRequest(url, getTrip().tripId)).sendToTarget();
                            }
                        }
                        else
                        {
                            try
                            {
                                // Blocks this interception thread. A null result (failure, 401 or
                                // 3xx) makes WebView load the URL itself.
                                SerializableResponse response = cacheNetworkResponse(url, headers, getTrip().tripId);
                                if (response != null)
                                {
                                    result = response.toWebResponse();
                                }
                            }
                            catch (Exception e)
                            {
                                TraveLog.reportException(e);
                            }
                        }
                    }
                }

                return result;
            }
        });
    }

    /**
     * EventBus delivers this on the main thread. The view switches to cache-only when offline and
     * to the default mode when online, then passes the page a map such as isInternetAvailable
     * false through setInternetAvailability.
     */
    public void onEventMainThread(OfflineModeChanged event)
    {
        final boolean isOffline = OfflineModeUtility.isOffline();
        TraveLog.v(TAG, "Changing WebView to " + (isOffline ? "LOAD_CACHE_ONLY" : "LOAD_DEFAULT"));

        getSettings().setCacheMode(isOffline
                ? WebSettings.LOAD_CACHE_ONLY
                : WebSettings.LOAD_DEFAULT);

        // Every other instance must be a RenbeviaWebView, or the cast below throws.
        if(!(this instanceof DownloadingWebView))
        {
            final Map<String, Object> internetMap = new HashMap<>(1);
            internetMap.put("isInternetAvailable", !isOffline);
            ((RenbeviaWebView) this).executeJavascript("setInternetAvailability", internetMap, null);
        }
    }

    /**
     * A downloading view always uses the trip it was built for. Other views use whatever
     * Trip.getCurrentTrip() returns at the moment of the request, so a change of current trip
     * changes the cache folder used.
     */
    final Trip getTrip()
    {
        return (this instanceof DownloadingWebView)
                ? ((DownloadingWebView) this).trip
                : Trip.getCurrentTrip();
    }

    /**
     * Runs queued fetches on its own thread and drops the return value; cacheNetworkResponse
     * queues the file write on ResponseCacher itself.
     */
    static class RequestCacher extends Handler
    {
        public RequestCacher(HandlerThread thread)
        {
            super(thread.getLooper());
        }

        @Override
        public void handleMessage(Message msg)
        {
            RequestCacherRequest request = (RequestCacherRequest) msg.obj;
            TraveLog.v(msg.toString());
            CacheableWebView.cacheNetworkResponse(request.url, null, request.tripId);
        }

        /**
         * Immutable URL and trip pair sent as Message.obj; toString gives, for example,
         * Trip=42,URL= followed by the URL.
         */
        static class RequestCacherRequest
        {
            public final String url;
            public final long tripId;

            public RequestCacherRequest(final String url, final long tripId)
            {
                this.url = url;
                this.tripId = tripId;
            }

            @Override
            public String toString()
            {
                return "Trip=" + tripId +",URL="+ url;
            }
        }
    }

    /**
     * Writes each queued response to its path with Java serialization, replacing any earlier file
     * for the same URL.
     */
    static class ResponseCacher extends Handler
    {
        public ResponseCacher(HandlerThread thread)
        {
            super(thread.getLooper());
        }

        @Override
        public void handleMessage(Message msg)
        {
            ResponseCacherRequest request = (ResponseCacherRequest) msg.obj;

            try
            {
                FileOutputStream fileOutputStream = new FileOutputStream(request.fullPath);
                try
                {
                    ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                    objectOutputStream.writeObject(request.serializableResponse);
                    objectOutputStream.close();
                }
                finally
                {
                    // Closed even when the write fails.
                    fileOutputStream.close();
                }
            }
            catch (Exception e)
            {
                // Errors are reported and swallowed, and the log line below runs either way.
                TraveLog.reportException(e);
            }

            TraveLog.v(TAG, "Wrote " + request.url);
        }

        /**
         * Carries the response, the file it goes to, and its URL, which is used only for logging.
         */
        static class ResponseCacherRequest
        {
            public final SerializableResponse serializableResponse;
            public final String fullPath;
            public final String url;

            public ResponseCacherRequest(SerializableResponse response, String path, String webUrl)
            {
                serializableResponse = response;
                fullPath = path;
                url = webUrl;
            }
        }
    }
}
