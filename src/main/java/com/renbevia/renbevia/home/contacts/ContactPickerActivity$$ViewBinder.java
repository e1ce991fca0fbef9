/*
 * Connects the activity's layout to its fields and handlers. Each view is looked up by id as a
 * required view, cast, and stored on the target, so bind has to run after the layout is in place.
 * Submit clicks go through a debouncing listener to onClickedSubmit, and every text change in the
 * search field is forwarded to onEditTextSearchChanged. unbind clears the three field references
 * again.
 */
package com.renbevia.renbevia.home.contacts;

import android.text.Editable;
import android.text.TextWatcher;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renbevia.renbevia.R;

public class ContactPickerActivity$$ViewBinder<T extends ContactPickerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field, so if this view is missing, the failure message
    // points at mRecyclerView.
    view = finder.findRequiredView(source, R.id.row_view_upcoming_trips_contacts_picker, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.row_view_upcoming_trips_contacts_picker, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.button_view_upcoming_trips_contacts_picker_submit, "field 'mButtonSubmit' and method 'onClickedSubmit'");
    target.mButtonSubmit = finder.castView(view, R.id.button_view_upcoming_trips_contacts_picker_submit, "field 'mButtonSubmit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClickedSubmit();
      }
    });
    view = finder.findRequiredView(source, R.id.view_fast_scroller_contacts_picker, "field 'mFastScroller'");
    target.mFastScroller = finder.castView(view, R.id.view_fast_scroller_contacts_picker, "field 'mFastScroller'");
    // The search field gets no field on the target. Only its listener is attached, and of the
    // three callbacks only onTextChanged forwards anything.
    view = finder.findRequiredView(source, R.id.edittext_view_upcoming_trips_contacts_picker, "method 'onEditTextSearchChanged'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onEditTextSearchChanged(text);
      }
      @Override public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }
      @Override public void afterTextChanged(Editable editable) {
      }
    });
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mButtonSubmit = null;
    target.mFastScroller = null;
  }
}
