/*
 * Connects LoginFragment to its layout with Butter Knife: bind finds each required view by id in
 * source, stores the two text fields, two buttons and the Facebook login button on the target, and
 * routes four views' clicks to the fragment's handlers. Two of those clickable views, the Facebook
 * button and the legal link, get a listener but no field, so unbind has only five fields to clear.
 */
package com.renbevia.renbevia.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.login.widget.LoginButton;
import com.renbevia.renbevia.R;

@SuppressWarnings("all")
public class LoginFragment$$ViewBinder<T extends LoginFragment> implements ViewBinder<T> {

    @Override
    public void bind(final Finder finder, final T target, Object source) {

        View view;
        view = finder.castView(finder.findRequiredView(source, R.id.login_edit_text_username, "field 'mEditTextUsername'"), R.id.login_edit_text_username, "field 'mEditTextUsername'");
        target.mEditTextUsername = (EditText) view;

        view = finder.castView(finder.findRequiredView(source, R.id.login_edit_text_password, "field 'mEditTextPassword'"), R.id.login_edit_text_password, "field 'mEditTextPassword'");
        target.mEditTextPassword = (EditText) view;

        // Sign-in and forgot-password need both a field and a handler, so one lookup serves both
        // and the cast's message describes only the field.
        view = finder.findRequiredView(source, R.id.login_button_signin, "field 'mButtonSignIn' and method 'clickedSignIn'");
        view = finder.castView(view, R.id.login_button_signin, "field 'mButtonSignIn'");
        target.mButtonSignIn = (Button) view;
        // Debouncing drops a tap that follows another too quickly, which keeps a fast double tap
        // from calling clickedSignIn twice.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {

                target.clickedSignIn();
            }
        });

        view = finder.findRequiredView(source, R.id.login_button_forgot_password, "field 'mButtonForgotPassword' and method 'clickedResetPassword'");
        view = finder.castView(view, R.id.login_button_forgot_password, "field 'mButtonForgotPassword'");
        target.mButtonForgotPassword = (Button) view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {

                target.clickedResetPassword();
            }
        });

        // The Facebook login button is kept as a field so the fragment can register its callback
        // on it and click it from code.
        view = finder.castView(finder.findRequiredView(source, R.id.login_facebook_login_button, "field 'mFacebookLoginButton'"), R.id.login_facebook_login_button, "field 'mFacebookLoginButton'");
        target.mFacebookLoginButton = (LoginButton) view;

        // This separate Facebook view is only clickable; its handler forwards the tap to the login
        // button above.
        view = finder.findRequiredView(source, R.id.login_facebook_button, "method 'clickedFacebookLogin'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {

                target.clickedFacebookLogin();
            }
        });

        view = finder.findRequiredView(source, R.id.legal_link, "method 'clickedTermsOfUse'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {

                target.clickedTermsOfUse();
            }
        });
    }

    @Override
    public void unbind(T target) {

        // Listeners stay attached to the views; only the fragment's references are dropped.
        target.mEditTextUsername = null;
        target.mEditTextPassword = null;
        target.mButtonSignIn = null;
        target.mButtonForgotPassword = null;
        target.mFacebookLoginButton = null;
    }
}
