/*
 * Opens a link that the page wants to show in a new window in an external app. Any other
 * new-window request goes to the chrome client stored on the owning web view, or to the default
 * behaviour when none is stored.
 */
package com.renbevia.renbevia.core.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class RenbeviaWebChromeClient extends WebChromeClient {
    final RenbeviaWebView webView;

    RenbeviaWebChromeClient(RenbeviaWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView.HitTestResult result = view.getHitTestResult();
        String data = result.getExtra();
        // The hit test extra is the link under the last touch. It is opened by whatever app
        // handles the view intent. Returning false tells the web view that no new window was
        // created. NEW_TASK is required when the view's context is not an Activity.
        if (data != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            webView.getContext().startActivity(intent);
            return false;
        } else {
            if(webView.mWebChromeClientChild != null) {
                return webView.mWebChromeClientChild.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            } else {
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }
        }
    }
}
