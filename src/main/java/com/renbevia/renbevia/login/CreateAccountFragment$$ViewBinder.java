/*
 * Connects CreateAccountFragment to its inflated views. bind looks up the name, email and password
 * fields and the submit button by id, stops with the quoted field name if one is missing or of the
 * wrong type, and routes button taps to clickedSubmit. unbind clears the same four references so
 * the fragment holds no views after they go away.
 */
package com.renbevia.renbevia.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.renbevia.renbevia.R;

public class CreateAccountFragment$$ViewBinder<T extends CreateAccountFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_text_name, "field 'mEditTextName'");
    target.mEditTextName = finder.castView(view, R.id.edit_text_name, "field 'mEditTextName'");
    view = finder.findRequiredView(source, R.id.edit_text_email, "field 'mEditTextEmail'");
    target.mEditTextEmail = finder.castView(view, R.id.edit_text_email, "field 'mEditTextEmail'");
    view = finder.findRequiredView(source, R.id.edit_text_password, "field 'mEditTextPassword'");
    target.mEditTextPassword = finder.castView(view, R.id.edit_text_password, "field 'mEditTextPassword'");
    view = finder.findRequiredView(source, R.id.button_submit, "field 'mButtonSubmit' and method 'clickedSubmit'");
    target.mButtonSubmit = finder.castView(view, R.id.button_submit, "field 'mButtonSubmit'");
    // DebouncingOnClickListener ignores repeated taps that arrive in quick succession, so one
    // burst of taps calls clickedSubmit once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickedSubmit();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mEditTextName = null;
    target.mEditTextEmail = null;
    target.mEditTextPassword = null;
    target.mButtonSubmit = null;
  }
}
