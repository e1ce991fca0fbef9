/*
 * Binds SharedWebViewActivity's container field. bind finds the required view by its numeric id
 * and casts it into mLayoutWebViewContainer, and unbind clears that field so the activity no
 * longer refers to the view.
 */
package com.renbevia.renbevia.home;

import android.view.View;

import butterknife.ButterKnife;

public class SharedWebViewActivity$$ViewBinder<T extends SharedWebViewActivity> implements ButterKnife.ViewBinder<T>{
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131493029, "field 'mLayoutWebViewContainer'");
    target.mLayoutWebViewContainer = finder.castView(view, 2131493029, "field 'mLayoutWebViewContainer'");
  }

  @Override public void unbind(T target) {
    target.mLayoutWebViewContainer = null;
  }
}
