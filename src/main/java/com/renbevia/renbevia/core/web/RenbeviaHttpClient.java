package com.renbevia.renbevia.core.web;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.renbevia.renbevia.core.TraveCation;
import com.renbevia.renbevia.core.models.ApiResponses.CreateTripResponse;
import com.renbevia.renbevia.core.models.ApiResponses.DeviceRegistrationResponse;
import com.renbevia.renbevia.core.models.ApiResponses.TripsResponse;
import com.renbevia.renbevia.core.models.ApiResponses.UserResponse;
import com.renbevia.renbevia.core.models.LoginUser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Owns the one request queue and builds the requests for the server's API. Paths are relative to
 * the base URL, which NetworkRequest adds; only get(url) takes a full URL.
 */
public class RenbeviaHttpClient {

    private static RenbeviaHttpClient instance;

    private final RequestQueue mRequestQueue;

    /**
     * Slots for a batch of parallel requests: each request fills its own slot of objects or of
     * errors and counts the latch down once.
     */
    public static class ParallelRequestManager {
        /**
         * The next free slot, taken by each makeParallelRequest call.
         */
        public int numRequests;
        public final Object[] objects;
        public final VolleyError[] errors;
        public final CountDownLatch countDownLatch;

        public ParallelRequestManager(final int requestCount) {
            objects = new Object[requestCount];
            errors = new VolleyError[requestCount];
            countDownLatch = new CountDownLatch(requestCount);
        }
    }

    public static synchronized RenbeviaHttpClient getInstance() {
        if (instance == null) {
            instance = new RenbeviaHttpClient();
        }
        return instance;
    }

    private RenbeviaHttpClient() {
        // The queue keeps Volley's disk cache, which the conditional page requests (ETag, 304)
        // rely on.
        mRequestQueue = Volley.newRequestQueue(TraveCation.getApplication());
    }

    public void makeAsyncRequest(final Request<?> request) {
        mRequestQueue.add(request);
    }

    public static NetworkRequest<LoginUser> login(final String username, final String password) {
        return new NetworkRequest<>(Request.Method.POST, "rest-api/auth/login", LoginUser.class)
                .setPostBody(body("username", username, "password", password))
                .setLoginRequest(true);
    }

    public static NetworkRequest<LoginUser> loginFacebook(final String accessToken) {
        return new NetworkRequest<>(Request.Method.POST, "rest-api/auth/facebook", LoginUser.class)
                .setPostBody(body("accessToken", accessToken))
                .setLoginRequest(true);
    }

    public static NetworkRequest<LoginUser> createAccount(final String fullName, final String email, final String password) {
        return new NetworkRequest<>(Request.Method.POST, "rest-api/auth/register", LoginUser.class)
                .setPostBody(body("fullName", fullName, "email", email, "password", password))
                .setLoginRequest(true);
    }

    public static NetworkRequest<Void> resetPassword(final String email) {
        return new NetworkRequest<>(Request.Method.POST, "rest-api/auth/reset-password", Void.class)
                .setPostBody(body("email", email))
                .setLoginRequest(true);
    }

    /**
     * Answers a {@link UserResponse}.
     */
    @SuppressWarnings("unchecked")
    public static <T> NetworkRequest<T> getUser(final long userId) {
        return new NetworkRequest<>(Request.Method.GET, "rest-api/users/" + userId, (Class<T>) UserResponse.class);
    }

    /**
     * Answers a {@link TripsResponse}.
     */
    @SuppressWarnings("unchecked")
    public static <T> NetworkRequest<T> getTrips() {
        return new NetworkRequest<>(Request.Method.GET, "rest-api/trips", (Class<T>) TripsResponse.class);
    }

    /**
     * Answers a {@link CreateTripResponse}. The body is an empty JSON object.
     */
    @SuppressWarnings("unchecked")
    public static <T> NetworkRequest<T> createTrip() {
        return new NetworkRequest<>(Request.Method.POST, "rest-api/trips", (Class<T>) CreateTripResponse.class)
                .setPostBody(body());
    }

    public static NetworkRequest<DeviceRegistrationResponse> registerForPushNotifications(final String deviceToken) {
        return new NetworkRequest<>(Request.Method.POST, "rest-api/push/register", DeviceRegistrationResponse.class)
                .setPostBody(body("deviceToken", deviceToken));
    }

    public static NetworkRequest<Void> unregisterForPushNotifications(final String deviceToken) {
        return new NetworkRequest<>(Request.Method.POST, "rest-api/push/unregister", Void.class)
                .setPostBody(body("deviceToken", deviceToken));
    }

    /**
     * A GET of a full URL, for makeSyncRequestRaw, which uses the URL as given.
     */
    public static NetworkRequest<NetworkResponse> get(final String url) {
        return new NetworkRequest<>(Request.Method.GET, url, NetworkResponse.class);
    }

    /**
     * A JSON body of the given keys and values, in pairs.
     */
    private static Map<String, String> body(final String... keysAndValues) {
        final Map<String, String> body = new HashMap<>(keysAndValues.length / 2);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return body;
    }
}
