/*
 * Describes one HTTP call (method, relative URL, result class, form params or JSON body, headers,
 * login flag) built with chained setters and sent through RenbeviaHttpClient. The call can be
 * asynchronous with callbacks, synchronous with the caller blocked for up to 30 seconds on a
 * latch, or one slot of a parallel batch whose results land in a ParallelRequestManager. A
 * successful typed result can pass through a Cacheable.Cacher, and executeCaching decides the
 * thread for caching and whether caching comes before or after the listener.
 */
package com.renbevia.renbevia.core.web;

import com.android.volley.VolleyError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.renbevia.renbevia.core.Constants;
import com.renbevia.renbevia.core.utilities.ThreadManager;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class NetworkRequest<T> {

    public Object                  postBody;
    public Map<String, String>     params;
    public Map<String, String>     customHeaders;

    public boolean                 loginRequest;
    public boolean                 adminRequest;
    public final String            url;
    public final Class<T>          clazz;
    public final int               method;

    /**
     * Set only by setParams or setPostBody, so it stays null if neither is called.
     */
    public RenbeviaVolleyRequestBase.DataType dataType;

    public NetworkRequest(int method, String url, Class<T> clazz) {
        this.method = method;
        this.url = url;
        this.clazz = clazz;
    }
    public NetworkRequest<T> setParams(Map<String, String> params) {
        this.params = params;
        // setParams and setPostBody both set dataType, so whichever is called last decides the
        // encoding, while both fields are kept.
        dataType = RenbeviaVolleyRequestBase.DataType.FORM_ENCODED;
        return this;
    }

    public NetworkRequest<T> setPostBody(Object postBody) {

        this.postBody = postBody;
        dataType = RenbeviaVolleyRequestBase.DataType.JSON;

        return this;
    }

    public NetworkRequest<T> setCustomHeaders(Map<String, String> customHeaders) {
        this.customHeaders = customHeaders;
        return this;
    }

    public NetworkRequest<T> setLoginRequest(boolean loginRequest) {
        this.loginRequest = loginRequest;
        return this;
    }

    /**
     * Takes the next slot by reading, then incrementing, numRequests; for example, the third
     * request gets index 2. Its result or error is stored in that slot, and the latch is counted
     * down either way.
     */
    public Request makeParallelRequest(final RenbeviaHttpClient.ParallelRequestManager manager) {
        final int requestIndex = manager.numRequests;
        manager.numRequests++;

        return makeAsyncRequest(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                manager.objects[requestIndex] = response;
                manager.countDownLatch.countDown();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                manager.errors[requestIndex] = error;
                manager.countDownLatch.countDown();
            }
        });
    }

    /**
     * Blocks the calling thread like makeSyncRequest, but returns the undecoded NetworkResponse
     * instead of an object of clazz, and it has no caching step.
     */
    public RenbeviaResponse<NetworkResponse> makeSyncRequestRaw(){
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final RenbeviaResponse response = new RenbeviaResponse();

        RenbeviaVolleyRequestRaw request = new RenbeviaVolleyRequestRaw(method, url, params, customHeaders, postBody, loginRequest, dataType,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse o) {
                        response.response = o;
                        countDownLatch.countDown();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                response.error = error;
                countDownLatch.countDown();
            }
        });

        RenbeviaHttpClient.getInstance().makeAsyncRequest(request);

        try {
            // The boolean result of await is ignored, so after a 30 second timeout both response
            // and error can still be null.
            countDownLatch.await(30L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupt is recorded both as a flag and as a VolleyError wrapping the exception.
            response.threadInterrupted = true;
            response.error = new VolleyError(e);
        }

        response.reportNonNetworkingError();

        return response;
    }

    public RenbeviaResponse<T> makeSyncRequest(){
        return makeSyncRequest(null, null);
    }

    /**
     * The cacher runs only when a response arrived in time; errors and timeouts skip caching.
     */
    public RenbeviaResponse<T> makeSyncRequest(final Cacheable.Cacher<T> cacher, Cacheable.CachingThreadPolicy policy){
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final RenbeviaResponse<T> response = new RenbeviaResponse<>();

        RenbeviaVolleyRequest request = new RenbeviaVolleyRequest<T>(method, createFullPath(), clazz, params, customHeaders, postBody, loginRequest, dataType,
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T o) {
                        response.response = o;
                        countDownLatch.countDown();
                    }
                },
                new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                response.error = error;

                countDownLatch.countDown();
            }
        });

        RenbeviaHttpClient.getInstance().makeAsyncRequest(request);

        try {
            countDownLatch.await(30L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            response.threadInterrupted = true;
            response.error = new VolleyError(e);
        }

        if (cacher != null && response.response != null){
            if (policy == Cacheable.CachingThreadPolicy.BACKGROUND_THREAD_BEFORE_RETURN) {
                // Caching has to finish before returning, so it runs on the current thread.
                policy = Cacheable.CachingThreadPolicy.CURRENT_THREAD_BEFORE_RETURN;
            }
            // With no listener, this call only caches, and it runs after the wait has ended.
            executeCaching(cacher, policy, response.response, null);
        }

        response.reportNonNetworkingError();

        return response;
    }

    public Request makeAsyncRequest(){
        return makeAsyncRequest(null, null, null, null);
    }

    public Request makeAsyncRequest(Response.Listener<T> responseListener, Response.ErrorListener errorListener){
        return makeAsyncRequest(responseListener, errorListener, null, null);
    }

    /**
     * Given a cacher, executeCaching delivers the response to the listener according to the
     * policy; without one, the listener gets it directly. errorListener is passed through
     * unchanged, and the queued request is returned.
     */
    public Request makeAsyncRequest(final Response.Listener<T> listener, Response.ErrorListener errorListener, final Cacheable.Cacher<T> cacher, final Cacheable.CachingThreadPolicy policy){
        RenbeviaVolleyRequest request = new RenbeviaVolleyRequest<T>(method, createFullPath(), clazz, params, customHeaders, postBody, loginRequest, dataType, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (cacher != null){
                    executeCaching(cacher, policy, response, listener);
                } else if (listener != null){
                    listener.onResponse(response);
                }
            }
        }, errorListener);

        RenbeviaHttpClient.getInstance().makeAsyncRequest(request);

        return request;
    }

    /**
     * The policy names choose two things: whether caching runs in the background or on the calling
     * thread, and whether the listener is called before it (AFTER_RETURN) or after it
     * (BEFORE_RETURN).
     */
    public void executeCaching(final Cacheable.Cacher<T> cacher, final Cacheable.CachingThreadPolicy policy, final T response, final Response.Listener<T> listener) {
        if (cacher == null && listener != null) {
            listener.onResponse(response);
        }

        switch (policy){
            case BACKGROUND_THREAD_AFTER_RETURN:
                if (listener != null) {
                    listener.onResponse(response);
                }
                // The listener has already returned when caching starts on a background thread.
                ThreadManager.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        cacher.cache(response);
                    }
                });
                break;
            case BACKGROUND_THREAD_BEFORE_RETURN:
                // Caching is the background step and delivery is the follow-up step, so the
                // listener sees the response only once it is cached.
                ThreadManager.runInBackgroundThenUi(new Runnable() {
                    @Override
                    public void run() {
                        cacher.cache(response);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResponse(response);
                        }
                    }
                });
                break;
            case CURRENT_THREAD_AFTER_RETURN:
                if (listener != null) {
                    listener.onResponse(response);
                }

                cacher.cache(response);
                break;
            case CURRENT_THREAD_BEFORE_RETURN:
                cacher.cache(response);

                if (listener != null) {
                    listener.onResponse(response);
                }
                break;
        }
    }

    private String createFullPath() {
        // Plain concatenation, so url must carry whatever separator the base URL needs.
        return Constants.getBaseUrl() + url;
    }
}
