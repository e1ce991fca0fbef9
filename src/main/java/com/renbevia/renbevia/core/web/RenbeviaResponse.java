/*
 * Carries the outcome of a request: either a VolleyError or a typed response, plus a flag for an
 * interrupted thread.
 */
package com.renbevia.renbevia.core.web;

import com.android.volley.VolleyError;
import com.renbevia.renbevia.core.utilities.TraveLog;

import java.io.IOException;

public class RenbeviaResponse<T> {

    public VolleyError error;

    public T response;

    public boolean threadInterrupted;

    boolean reportNonNetworkingError() {

        if (this.error != null) {

            Throwable cause = this.error.getCause();

            // A null cause also fails this instanceof, so errors without a cause are reported too;
            // only IOException-caused errors are treated as plain network trouble.
            if (!(cause instanceof IOException)) {

                TraveLog.reportException(error);
                return true;
            }
        }

        return false;
    }
}
