/*
 * Connects LoginActivity to its layout with Butter Knife: bind looks up four required views in
 * source by id, casts each to its field's type and stores it on the target, and wires the admin
 * button's click to onClickedAdminButton. unbind clears those same four fields, so the activity
 * may only use them between the two calls.
 */
package com.renbevia.renbevia.login;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.renbevia.renbevia.R;

@SuppressWarnings("all")
public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ViewBinder<T> {

    @Override
    public void bind(final Finder finder, final T target, Object source) {

        View view;
        view = finder.castView(finder.findRequiredView(source, R.id.login_pager, "field 'mViewPager'"), R.id.login_pager, "field 'mViewPager'");
        target.mViewPager = (ViewPager) view;

        view = finder.castView(finder.findRequiredView(source, R.id.login_layout_bottom, "field 'mLayoutBottom'"), R.id.login_layout_bottom, "field 'mLayoutBottom'");
        target.mLayoutBottom = (RelativeLayout) view;

        view = finder.castView(finder.findRequiredView(source, R.id.login_text_view_bookmark, "field 'mTextViewBottomAction'"), R.id.login_text_view_bookmark, "field 'mTextViewBottomAction'");
        target.mTextViewBottomAction = (TextView) view;

        // The admin button needs both a field and a click handler, so this lookup's description
        // names both, while the cast that follows describes only the field.
        view = finder.findRequiredView(source, R.id.login_button_admin, "field 'mButtonAdmin' and method 'onClickedAdminButton'");
        view = finder.castView(view, R.id.login_button_admin, "field 'mButtonAdmin'");
        target.mButtonAdmin = (Button) view;
        // The debouncing listener drops a click that follows another too quickly, so a fast double
        // tap reaches onClickedAdminButton once.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {

                target.onClickedAdminButton();
            }
        });
    }

    @Override
    public void unbind(T target) {

        // The click listener stays attached to the button; only the activity's references are
        // dropped.
        target.mViewPager = null;
        target.mLayoutBottom = null;
        target.mTextViewBottomAction = null;
        target.mButtonAdmin = null;
    }
}
