/*
 * During bind, looks up the view with the given numeric id and casts it into NewWebViewActivity's
 * mWebView field; unbind sets that field back to null.
 */
package com.renbevia.renbevia.home;

import android.view.View;

import butterknife.ButterKnife;

public class NewWebViewActivity$$ViewBinder<T extends NewWebViewActivity> implements ButterKnife.ViewBinder<T>{
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131493028, "field 'mWebView'");
    target.mWebView = finder.castView(view, 2131493028, "field 'mWebView'");
  }

  @Override public void unbind(T target) {
    target.mWebView = null;
  }
}
