/*
 * Common base for the app's Volley requests: it builds the body, content type and headers, and
 * sets the retry policy. The constructor wraps the caller's error listener, so the caller is
 * notified first. After that, a 401 from the app's base URL logs the user out, and auth failures
 * from that URL are reported. The auth token is captured once at construction, and getHeaders
 * sends it on every attempt. Subclasses supply parsing and delivery.
 */
package com.renbevia.renbevia.core.web;

import com.android.volley.NoConnectionError;
import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.renbevia.renbevia.core.Constants;
import com.renbevia.renbevia.core.models.User;
import com.renbevia.renbevia.core.utilities.SerializationUtility;
import com.renbevia.renbevia.core.utilities.TraveLog;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class RenbeviaVolleyRequestBase<T, E> extends Request<E> {

    public enum DataType {
        NONE,
        JSON,
        FORM_ENCODED;
    }

    protected final String mUrl;
    protected final String mTokenAtInit;
    protected final boolean mLoginRequest;
    protected final DataType mDataType;
    protected final Map<String, String> mParams;
    protected final Object mPostBody;
    protected final Map<String, String> mCustomHeaders;

    static private final String USER_AGENT = "com.renbevia.renbevia,1.0.12";

    public RenbeviaVolleyRequestBase(int method, final String url, Map<String, String> params, Map<String, String> customHeaders, Object postBody, final boolean loginRequest, final DataType dataType, final Response.ErrorListener errorListener) {
        // The wrapping listener runs the caller's callback before the logout and reporting side
        // effects.
        super(
            method,
            url,
            new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }


                    // Only 401 responses from URLs under Constants.getBaseUrl() trigger logout, so
                    // third-party endpoints returning 401 do not end the session.
                    if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && url.startsWith(Constants.getBaseUrl())) {
                        User.logout(true);
                    }

                    // Report auth failures coming from our own API
                    if (error instanceof AuthFailureError
                            && url.startsWith(Constants.getBaseUrl())) {

                        TraveLog.reportException(error);
                    }
                }
            }
        );

        mParams = params;
        mPostBody = postBody;
        mUrl = url;
        mCustomHeaders = customHeaders;
        mLoginRequest = loginRequest;
        mDataType = dataType;
        // The token is fixed here, so a login or logout after construction does not change the
        // X-AUTH header of this request.
        mTokenAtInit = User.getCurrentUser() != null ? User.getCurrentUser().token : null;

        // POST
        if (method == Request.Method.POST) {

            int timeOut = 30000;

            // A 30000 ms timeout with zero retries and backoff 0f. With maxNumRetries 0,
            // DefaultRetryPolicy.retry throws on the first failure, so a POST is sent at most
            // once.
            setRetryPolicy(new DefaultRetryPolicy(timeOut, 0, 0f) {

                @Override
                public void retry(VolleyError error) throws VolleyError {

                    // Errors of type NoConnectionError are rethrown at once instead of being passed to
                    // super.retry.
                    if (error instanceof NoConnectionError) {
                        // A missing connection fails immediately with its own error type, rather
                        // than going through the policy's retry accounting.
                        throw error;
                    }

                    super.retry(error);
                }
            });

        } else {

            // Non-POST methods use Volley's default timeout and backoff, but still with zero
            // retries.
            setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) {

                @Override
                public void retry(VolleyError error) throws VolleyError {

                    if (error instanceof NoConnectionError) {
                        throw error;
                    }

                    super.retry(error);
                }
            });
        }
    }

    public static String getUserAgent() {
        return USER_AGENT;
    }

    /**
     * Spaces become '+' and reserved characters are percent-encoded. For example, "a b&c" becomes
     * "a+b%26c".
     */
    static String urlEncodeUTF8(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new UnsupportedOperationException(e);
        }
    }

    static String urlEncodeUTF8(Map<?, ?> map) {

        StringBuilder sb = new StringBuilder();

        for (Map.Entry<?, ?> entry : map.entrySet()) {

            // Pairs are joined with '&', with no leading separator. The order follows the map's
            // iteration order.
            if (sb.length() > 0) {
                sb.append("&");
            }

            sb.append(String.format("%s=%s", urlEncodeUTF8(entry.getKey().toString()), urlEncodeUTF8(entry.getValue().toString())));
        }

        return sb.toString();
    }

    @Override
    public byte[] getBody() {

        String parameterString;

        // A JSON post body takes precedence over form params. When neither is set, no body is
        // sent.
        if (mPostBody != null) {

            parameterString = SerializationUtility.toJson(mPostBody);

        } else if (mParams != null) {

            parameterString = urlEncodeUTF8(mParams);

        } else {

            return null;
        }

        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        return parameterString.getBytes();

    }

    @Override
    public String getBodyContentType() {

        String contentType;

        // The content type depends only on mDataType, not on which branch getBody took, so callers
        // must pair them consistently.
        switch (mDataType) {

            case JSON:
                contentType = "application/json";
                    break;
            case FORM_ENCODED:
                contentType = "application/x-www-form-urlencoded";
                    break;
            default:
                // NONE yields an empty content type string.
                contentType = "";
                    break;
        }

        return contentType;
    }

    @Override
    public HashMap<String, String> getHeaders() {

        HashMap<String, String> headers = new HashMap<>();

        if (!mLoginRequest) {
            // Non-login requests always carry X-AUTH, even when mTokenAtInit is null because no
            // user was logged in at construction.
            headers.put("X-AUTH", mTokenAtInit);
        }

        headers.put("User-Agent", USER_AGENT);
        headers.put("RENBEVIA-CLIENT-PLATFORM-ID", "com.renbevia.android");
        headers.put("RENBEVIA-CLIENT-PLATFORM-BUILD-ID", Integer.toString(14));

        // Custom headers are applied last, so they can override any of the defaults above,
        // including X-AUTH.
        if (mCustomHeaders != null) {
            headers.putAll(mCustomHeaders);
        }

        return headers;
    }
}
