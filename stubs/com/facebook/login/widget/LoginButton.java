// Stand-in for the Facebook SDK's LoginButton (sign-in service, not served here): a Button whose
// click signs in through the stand-in LoginManager and hands the result, by way of the registered
// CallbackManager, to the FacebookCallback's onSuccess.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {

    private static final int REQUEST_CODE = 0xface;
    private static final String EXTRA_TOKEN = "com.facebook.login.token";

    private Fragment mFragment;
    private CallbackManager mCallbackManager;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                logIn();
            }
        });
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        mCallbackManager = callbackManager;
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String token = data != null ? data.getStringExtra(EXTRA_TOKEN) : null;
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else if (token == null) {
                    callback.onError(new FacebookException("no access token"));
                } else {
                    callback.onSuccess(new LoginResult(new AccessToken(token)));
                }
            }
        });
    }

    // No sign-in screen is served, so the result is handed over at once, to the fragment when one
    // is set (which forwards it to the CallbackManager), else to the CallbackManager directly.
    void logIn() {
        Intent data = new Intent().putExtra(EXTRA_TOKEN, LoginManager.getInstance().logIn().getToken());
        if (mFragment != null) {
            mFragment.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data);
        } else if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data);
        }
    }
}
