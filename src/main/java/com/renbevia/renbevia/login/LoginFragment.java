/*
 * Runs the sign-in page: the sign-in button is enabled only while both text fields hold text, and
 * a sign-in sends either the typed credentials or a Facebook access token to the server. Both
 * paths show a non-cancelable progress dialog and hand the returned LoginUser to finalizeLogin,
 * which passes its token and user id to User.login, then opens HomeActivity and finishes the login
 * activity; a failure at any step turns the same dialog into an error. Facebook results arrive
 * through onActivityResult and are forwarded to the CallbackManager created in onCreate.
 */
package com.renbevia.renbevia.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.renbevia.renbevia.R;
import com.renbevia.renbevia.core.BaseFragment;
import com.renbevia.renbevia.core.models.LoginUser;
import com.renbevia.renbevia.core.models.User;
import com.renbevia.renbevia.core.utilities.simpleclasses.AndroidUiDoneCallback;
import com.renbevia.renbevia.core.utilities.simpleclasses.AndroidUiFailCallback;
import com.renbevia.renbevia.core.utilities.simpleclasses.SimpleTextWatcher;
import com.renbevia.renbevia.core.web.RenbeviaHttpClient;
import com.renbevia.renbevia.home.HomeActivity;
import com.renbevia.renbevia.home.NewWebViewActivity;

public class LoginFragment extends BaseFragment {

    @Bind(R.id.login_edit_text_username)
    protected EditText mEditTextUsername;

    @Bind(R.id.login_edit_text_password)
    protected EditText mEditTextPassword;

    @Bind(R.id.login_button_signin)
    protected Button mButtonSignIn;

    @Bind(R.id.login_button_forgot_password)
    protected Button mButtonForgotPassword;

    @Bind(R.id.login_facebook_login_button)
    protected LoginButton mFacebookLoginButton;

    /**
     * Created in onCreate and used both when registering the Facebook callback and in
     * onActivityResult, so it must exist before the view is set up.
     */
    private CallbackManager mCallbackManager;

    static LoginFragment newInstance() {

        return new LoginFragment();
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // The check is for LoginActivity, which implements LoginActivityCallbacks, so the cast in
        // clickedResetPassword holds for any host that passes.
        if (!(activity instanceof LoginActivity)) {
            throw new RuntimeException("Activity of " + this.getClass().getSimpleName() + " must implement LoginActivityCallbacks");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mLayoutId = R.layout.fragment_login;
        mCallbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // One watcher serves both fields, so an edit to either re-checks whether sign-in can be
        // enabled.
        SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                checkHasEnoughInfo();
            }
        };

        mEditTextPassword.addTextChangedListener(textWatcher);
        mEditTextUsername.addTextChangedListener(textWatcher);

        // Runs once here because the watcher only reacts to later edits; with both fields empty
        // the button starts disabled.
        checkHasEnoughInfo();
        mButtonForgotPassword.bringToFront();
        mEditTextPassword.setTypeface(Typeface.DEFAULT);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Setting the fragment makes the Facebook login flow return its result to this fragment's
        // onActivityResult, from which mCallbackManager delivers it to the callback below.
        mFacebookLoginButton.setFragment(this);
        mFacebookLoginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {

                final SweetAlertDialog dialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
                dialog.setTitleText("Signing In…").setCancelable(false);
                dialog.show();

                // Only the token string of the Facebook access token is sent, and the server
                // answers with the same LoginUser type as a password login.
                RenbeviaHttpClient.loginFacebook(loginResult.getAccessToken().getToken()).makeAsyncRequest(new Response.Listener<LoginUser>() {

                    @Override
                    public void onResponse(LoginUser loginUser) {

                        finalizeLogin(loginUser, dialog);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        dialog.setTitleText("Login Failed");
                    }
                });
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded so the Facebook SDK can pick out its own login request and
        // reach the registered callback.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    final void checkHasEnoughInfo() {

        // Lengths are checked raw, so whitespace counts: a username of one space and password "x"
        // give lengths 1 and 1 and enable the button at full alpha, while an empty field leaves it
        // disabled at 0.5.
        boolean enoughInfo = mEditTextPassword.length() > 0 && mEditTextUsername.length() > 0;
        mButtonSignIn.setEnabled(enoughInfo);
        mButtonSignIn.setAlpha(enoughInfo ? 1.0F : 0.5F);
    }

    @OnClick(R.id.login_button_forgot_password)
    protected void clickedResetPassword() {

        ((LoginActivityCallbacks) getActivity()).onForgotPasswordClicked();
    }

    @OnClick(R.id.login_facebook_button)
    protected void clickedFacebookLogin() {

        // The click is passed to the Facebook LoginButton, which starts the Facebook login flow.
        mFacebookLoginButton.performClick();
    }

    @OnClick(R.id.legal_link)
    protected void clickedTermsOfUse() {

        Intent intent = new Intent(mContext, NewWebViewActivity.class);
        intent.putExtra("url", "https://about.vendor.example/terms-use-privacy");
        intent.putExtra("title", "Terms of Use");
        startActivity(intent);
    }

    @OnClick(R.id.login_button_signin)
    protected void clickedSignIn() {

        final SweetAlertDialog dialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("Signing In…").setCancelable(false);
        dialog.show();

        // The field text is sent as typed, without trimming.
        RenbeviaHttpClient.login(mEditTextUsername.getText().toString(), mEditTextPassword.getText().toString()).makeAsyncRequest(new Response.Listener<LoginUser>() {

            @Override
            public void onResponse(LoginUser loginUser) {

                finalizeLogin(loginUser, dialog);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

                dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                dialog.setTitleText("Login Failed");
            }
        });
    }

    final void finalizeLogin(LoginUser loginUser, final SweetAlertDialog dialog) {

        // The activity check below keeps startActivity and finish from running once the fragment
        // has been detached from its activity.
        User.login(loginUser.token, loginUser.userId).then(new AndroidUiDoneCallback<User>() {

            @Override
            public void onDone(User user) {

                if (getActivity() != null) {
                    startActivity(new Intent(mContext, HomeActivity.class));
                    // The login activity is finished so pressing back from HomeActivity does not
                    // return to the sign-in screens.
                    getActivity().finish();
                    dialog.dismiss();
                }
            }
        }).fail(new AndroidUiFailCallback<Void>() {

            @Override
            public void onFail(Void aVoid) {

                dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                dialog.setTitleText("Login Failed");
            }
        });
    }
}
