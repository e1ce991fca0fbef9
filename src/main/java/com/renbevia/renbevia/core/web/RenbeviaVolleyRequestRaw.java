/*
 * Request variant that skips body decoding and hands the listener the whole NetworkResponse,
 * including status code, headers and raw bytes. Parsing only attaches Volley cache headers.
 * Delivery always posts the listener call to the UI thread through ThreadManager.runOnUi,
 * whichever thread deliverResponse runs on. Body, headers, auth token and retry behaviour come
 * from RenbeviaVolleyRequestBase.
 */
package com.renbevia.renbevia.core.web;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.renbevia.renbevia.core.utilities.ThreadManager;
import com.renbevia.renbevia.core.utilities.TraveLog;

import java.util.Map;

public class RenbeviaVolleyRequestRaw extends RenbeviaVolleyRequestBase<NetworkResponse, NetworkResponse> {

    final Response.Listener<NetworkResponse> mListener;

    public RenbeviaVolleyRequestRaw(int method,
                                String url,
                                Map<String, String> params,
                                Map<String, String> customHeaders,
                                Object postBody,
                                boolean loginRequest,
                                DataType dataType,
                                Response.Listener<NetworkResponse> listener,
                                Response.ErrorListener errorListener) {
        super(method, url, params, customHeaders, postBody, loginRequest, dataType, errorListener);
        this.mListener = listener;
    }

    @Override
    protected void deliverResponse(final NetworkResponse networkResponse) {

        if (mListener != null) {

            ThreadManager.runOnUi(new Runnable() {

                @Override
                public void run() {
                    mListener.onResponse(networkResponse);
                }
            });
        }
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {

        try {

            // The NetworkResponse is returned unchanged. If building the cache entry from its
            // headers throws, this becomes a reported ParseError instead.
            return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {

            TraveLog.reportException(e);

            return Response.error(new ParseError(e));
        }
    }
}
