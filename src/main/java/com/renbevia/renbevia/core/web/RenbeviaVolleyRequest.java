/*
 * Volley request that decodes the body as text in the response charset and turns that text into an
 * instance of mClazz for the listener. parseNetworkResponse runs first on Volley's worker thread
 * and stores the HTTP status code. deliverResponse runs after it and uses that code to decide
 * whether a parse failure gets reported. If delivery happens on the main thread, the JSON
 * conversion is moved to a background thread, and the result is then posted back to the UI thread.
 */
package com.renbevia.renbevia.core.web;

import android.os.Looper;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.renbevia.renbevia.core.utilities.SerializationUtility;
import com.renbevia.renbevia.core.utilities.ThreadManager;
import com.renbevia.renbevia.core.utilities.TraveLog;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class RenbeviaVolleyRequest<T> extends RenbeviaVolleyRequestBase<T, String> {

    private final Class<T> mClazz;
    final Response.Listener<T> mListener;

    /**
     * Written by parseNetworkResponse and read later by stringToInstance, so it holds the status
     * of the response being delivered.
     */
    private int statusCode;

    public RenbeviaVolleyRequest(int method,
                                String url,
                                Class<T> clazz,
                                Map<String, String> params,
                                Map<String, String> customHeaders,
                                Object postBody,
                                boolean loginRequest,
                                DataType dataType,
                                Response.Listener<T> listener,
                                Response.ErrorListener errorListener) {
        super(method, url, params, customHeaders, postBody, loginRequest, dataType, errorListener);
        this.mClazz = clazz;
        this.mListener = listener;
    }

    @Override
    protected void deliverResponse(final String response) {

        TraveLog.d("Response from " + mUrl + " - " + response);

        if (mListener != null) {

            // This keeps JSON deserialization off the UI thread, while the listener still receives
            // the result on the UI thread through deliverResponseOnMainThread.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {

                ThreadManager.runInBackground(new Runnable() {

                    @Override
                    public void run() {
                        T instance = stringToInstance(response);
                        deliverResponseOnMainThread(instance);
                    }
                });

            } else {
                // When already off the main thread, parsing and the listener call both happen on
                // the current thread.
                mListener.onResponse(stringToInstance(response));
            }
        }
    }

    final T stringToInstance(String string) {

        // A Void target means the caller expects no body, so the text is discarded.
        if (mClazz != null && mClazz.equals(Void.class)) {
            return null;
        }

        if (!mClazz.equals(String.class)) {

            try {

                return SerializationUtility.fromJson(string, mClazz);

            } catch (Exception e) {

                // Parse failures are reported only for 2xx codes. For example, a 404 with
                // statusCode / 100 == 4 returns null silently, since error bodies are not expected
                // to match mClazz.
                if (statusCode / 100 == 2) {
                    TraveLog.reportException(e);
                }

                return null;
            }
        }

        // String targets get the raw decoded text. The cast is unchecked but holds, because mClazz
        // is String here.
        return (T) string;
    }

    final void deliverResponseOnMainThread(final T instance) {

        ThreadManager.runOnUi(new Runnable() {

            @Override
            public void run() {
                mListener.onResponse(instance);
            }
        });
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        try {

            statusCode = response.statusCode;

            // The charset comes from the Content-Type header. HttpHeaderParser falls back to
            // ISO-8859-1 when no charset is given.
            String parsed = new String(
                response.data,
                HttpHeaderParser.parseCharset(response.headers)
            );

            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {

            TraveLog.reportException(e);

            return Response.error(new ParseError(e));

        } catch (Exception e) {

            TraveLog.reportException(e);


            return Response.error(new ParseError(e));
        }
    }
}
