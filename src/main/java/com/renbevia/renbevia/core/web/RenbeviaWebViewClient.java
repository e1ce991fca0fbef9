/*
 * Installed by RenbeviaWebView as its view client. Each callback is forwarded to the child client
 * stored by setWebViewClient, or to the default WebViewClient behaviour when no child is set.
 * Three callbacks do their own work first: page finishes and URL overrides go through handleRoute,
 * and load errors stop a downloading view. The child is read anew at every event, so setting or
 * replacing it takes effect on the next callback.
 */
package com.renbevia.renbevia.core.web;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class RenbeviaWebViewClient extends WebViewClient {
    final RenbeviaWebView webView;

    RenbeviaWebViewClient(RenbeviaWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Without a child, the default handling cancels the load on an SSL error.
        if(webView.mWebViewClientChild != null) {
            webView.mWebViewClientChild.onReceivedSslError(view, handler, error);
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Downloading web views skip routing and the finished callbacks entirely
        if (!(webView instanceof DownloadingWebView)) {
            // Routing here runs after the page has loaded and cannot cancel it, so the return
            // value is ignored. checkActivity is true on this path.
            webView.handleRoute(url, true);
            if(webView.mWebViewClientChild != null) {
                webView.mWebViewClientChild.onPageFinished(view, url);
            } else {
                super.onPageFinished(view, url);
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Routing comes first, so a URL handled natively is cancelled before the child sees it.
        // For a downloading view handleRoute returns false and the child decides.
        if(webView.handleRoute(url, false)) {
            return true;
        } else if(webView.mWebViewClientChild != null) {
            return webView.mWebViewClientChild.shouldOverrideUrlLoading(view, url);
        } else {
            // The default returns false, so the web view loads the URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if(webView.mWebViewClientChild != null) {
            webView.mWebViewClientChild.onPageStarted(view, url, favicon);
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if(webView.mWebViewClientChild != null) {
            webView.mWebViewClientChild.onLoadResource(view, url);
        } else {
            super.onLoadResource(view, url);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // The default returns null, which lets the web view fetch the resource normally.
        if(webView.mWebViewClientChild != null) {
            return webView.mWebViewClientChild.shouldInterceptRequest(view, url);
        } else {
            return super.shouldInterceptRequest(view, url);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Lollipop form of the request hook. Both forms are forwarded, so a child can override
        // either one.
        if(webView.mWebViewClientChild != null) {
            return webView.mWebViewClientChild.shouldInterceptRequest(view, request);
        } else {
            return super.shouldInterceptRequest(view, request);
        }
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        if(webView.mWebViewClientChild != null) {
            webView.mWebViewClientChild.onTooManyRedirects(view, cancelMsg, continueMsg);
        } else {
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // A downloading view's page failed to load and will not report ready.
        if (webView instanceof DownloadingWebView) {
            ((DownloadingWebView) webView).stopDownloading();
        }
        // After stopping a downloading view, the error still goes to the child or to the default
        // handling.
        if(webView.mWebViewClientChild != null) {
            webView.mWebViewClientChild.onReceivedError(view, errorCode, description, failingUrl);
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        if(webView.mWebViewClientChild != null) {
            webView.mWebViewClientChild.onFormResubmission(view, dontResend, resend);
        } else {
            super.onFormResubmission(view, dontResend, resend);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if(webView.mWebViewClientChild != null) {
            webView.mWebViewClientChild.doUpdateVisitedHistory(view, url, isReload);
        } else {
            super.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        // Without a child, the default handling cancels the client certificate request.
        if(webView.mWebViewClientChild != null) {
            webView.mWebViewClientChild.onReceivedClientCertRequest(view, request);
        } else {
            super.onReceivedClientCertRequest(view, request);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Without a child, the default handling cancels the HTTP authentication request.
        if(webView.mWebViewClientChild != null) {
            webView.mWebViewClientChild.onReceivedHttpAuthRequest(view, handler, host, realm);
        } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        // Returning true keeps the key from the web view. The default returns false, so the page
        // receives it.
        if(webView.mWebViewClientChild != null) {
            return webView.mWebViewClientChild.shouldOverrideKeyEvent(view, event);
        } else {
            return super.shouldOverrideKeyEvent(view, event);
        }
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        // Receives keys the web view did not consume.
        if(webView.mWebViewClientChild != null) {
            webView.mWebViewClientChild.onUnhandledKeyEvent(view, event);
        } else {
            super.onUnhandledKeyEvent(view, event);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onUnhandledInputEvent(WebView view, InputEvent event) {
        if(webView.mWebViewClientChild != null) {
            webView.mWebViewClientChild.onUnhandledInputEvent(view, event);
        } else {
            super.onUnhandledInputEvent(view, event);
        }
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        if(webView.mWebViewClientChild != null) {
            webView.mWebViewClientChild.onScaleChanged(view, oldScale, newScale);
        } else {
            super.onScaleChanged(view, oldScale, newScale);
        }
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        if(webView.mWebViewClientChild != null) {
            webView.mWebViewClientChild.onReceivedLoginRequest(view, realm, account, args);
        } else {
            super.onReceivedLoginRequest(view, realm, account, args);
        }
    }
}
