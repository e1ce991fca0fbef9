package com.renbevia.renbevia.core.web;

import com.a.a.a.j;
import com.a.a.n;
import com.a.a.p;
import com.a.a.x;
import com.a.a.y;
import com.a.a.z;
import com.renbevia.renbevia.core.utilities.ThreadManager;
import com.renbevia.renbevia.core.utilities.TraveLog;

import java.util.Map;

public class RenbeviaVolleyRequestRaw extends RenbeviaVolleyRequestBase<n, n> {

    final z<n> mListener;

    public RenbeviaVolleyRequestRaw(int method,
                                String url,
                                Map<String, String> params,
                                Map<String, String> customHeaders,
                                Object postBody,
                                boolean loginRequest,
                                DataType dataType,
                                z<n> listener,
                                y errorListener) {
        super(method, url, params, customHeaders, postBody, loginRequest, dataType, errorListener);
        this.mListener = listener;
    }

    @Override
    protected void deliverResponse(final n networkResponse) {

        if (mListener != null) {

            // Delivery is always posted to the UI thread, whichever thread calls this.
            ThreadManager.runOnUi(new Runnable() {

                @Override
                public void run() {
                    mListener.onResponse(networkResponse);
                }
            });
        }
    }

    @Override
    protected x<n> parseNetworkResponse(n response) {

        try {

            // The whole response object is passed through without parsing.
            return x.a(response, j.a(response));

        } catch (Exception e) {

            TraveLog.reportException(e);

            return x.a(new p(e));
        }
    }
}
