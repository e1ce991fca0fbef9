/*
 * Fills the fragment's email field and submit button from the given source view, and routes taps
 * on the button to clickedSubmit. Unbind drops both references so the fragment no longer points at
 * the old views.
 */
package com.renbevia.renbevia.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

// Generated code from Butter Knife. Do not modify!
public class ResetPasswordFragment$$ViewBinder<T extends com.renbevia.renbevia.login.ResetPasswordFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131493065, "field 'mEditTextEmail'");
    target.mEditTextEmail = finder.castView(view, 2131493065, "field 'mEditTextEmail'");
    view = finder.findRequiredView(source, 2131493066, "field 'mButtonSubmit' and method 'clickedSubmit'");
    target.mButtonSubmit = finder.castView(view, 2131493066, "field 'mButtonSubmit'");
    // The debouncing listener ignores rapid repeat taps, so a quick double tap does not send the
    // reset request twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.clickedSubmit();
        }
      });
  }

  @Override public void unbind(T target) {
    target.mEditTextEmail = null;
    target.mButtonSubmit = null;
  }
}
