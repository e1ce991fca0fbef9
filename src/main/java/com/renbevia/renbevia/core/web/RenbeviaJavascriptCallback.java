/*
 * Holds a callback id and, through sendResponse, passes it with a response object to the
 * RenbeviaWebView singleton's executeJavascript.
 */
package com.renbevia.renbevia.core.web;

import java.io.Serializable;

public class RenbeviaJavascriptCallback implements Serializable {

    private final String callbackId;

    RenbeviaJavascriptCallback(String callbackId) {
        this.callbackId = callbackId;
    }

    public void sendResponse(Object response) {
        RenbeviaWebView.getInstance().executeJavascript(callbackId, response, null, true);
    }
}
