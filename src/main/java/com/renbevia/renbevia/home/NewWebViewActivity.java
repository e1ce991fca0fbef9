/*
 * Shows a single web page in a WebView. The address comes from the intent extra "url", and an
 * optional action-bar title comes from "title".
 */
package com.renbevia.renbevia.home;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;

import com.renbevia.renbevia.R;
import com.renbevia.renbevia.core.BaseActivity;

public class NewWebViewActivity extends BaseActivity{
    @Bind(R.id.activity_new_web_view_webview) protected WebView mWebView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place during that call.
        mLayoutId = R.layout.activity_new_web_view;

        super.onCreate(savedInstanceState);

        final String url = getIntent().getStringExtra("url");
        // Without a url the activity closes at once and loads nothing.
        if (url == null) {
            finish();
            return;
        }

        final String title = getIntent().getStringExtra("title");
        if (title != null) {
            getSupportActionBar().setTitle(title);
        }

        // Prepare the web view.
        mWebView.loadUrl(url);
        mWebView.setWebChromeClient(new WebChromeClient() {});
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to another app.
        mWebView.setWebViewClient(new WebViewClient() {});
    }
}
