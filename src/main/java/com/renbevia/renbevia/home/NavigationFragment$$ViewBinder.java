/*
 * Connects NavigationFragment's views and callbacks to its layout. bind looks up each required
 * view by numeric id, casts it into the matching field, and attaches listeners that forward to the
 * fragment. unbind clears the three fields again.
 */
package com.renbevia.renbevia.home;

import android.view.View;

import butterknife.ButterKnife;

public class NavigationFragment$$ViewBinder<T extends NavigationFragment> implements ButterKnife.ViewBinder<T>{
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131493067, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, 2131493067, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, 2131493068, "field 'mLayoutStaticOptions'");
    target.mLayoutStaticOptions = finder.castView(view, 2131493068, "field 'mLayoutStaticOptions'");
    // The switch is stored in mSwitchOfflineMode and also given a checked-change listener. The
    // listener passes only the new checked state on to checkedOfflineMode.
    view = finder.findRequiredView(source, 2131493070, "field 'mSwitchOfflineMode' and method 'checkedOfflineMode'");
    target.mSwitchOfflineMode = finder.castView(view, 2131493070, "field 'mSwitchOfflineMode'");
    ((android.widget.CompoundButton) view).setOnCheckedChangeListener(
      new android.widget.CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          android.widget.CompoundButton p0,
          boolean p1
        ) {
          target.checkedOfflineMode(p1);
        }
      });
    // This view is not kept in a field; a debouncing click listener calls clickedCreateTrip.
    view = finder.findRequiredView(source, 2131493071, "method 'clickedCreateTrip'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.clickedCreateTrip();
        }
      });
  }

  /**
   * Only the fields are nulled here; the listeners attached in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mLayoutStaticOptions = null;
    target.mSwitchOfflineMode = null;
  }
}
