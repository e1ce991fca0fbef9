/*
 * Sign-up screen: the submit button stays disabled until the name, email and password fields are
 * all non-empty. Pressing it sends them to createAccount behind a progress dialog that cannot be
 * cancelled. A successful response logs in with the returned token and userId, then opens
 * HomeActivity and finishes this activity. A failed request or login turns the same dialog into an
 * error.
 */
package com.renbevia.renbevia.login;

import android.graphics.Typeface;
import android.os.Bundle;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.renbevia.renbevia.R;
import com.renbevia.renbevia.core.BaseFragment;
import com.renbevia.renbevia.core.models.LoginUser;
import com.renbevia.renbevia.core.models.User;
import com.renbevia.renbevia.core.utilities.simpleclasses.AndroidUiDoneCallback;
import com.renbevia.renbevia.core.utilities.simpleclasses.AndroidUiFailCallback;
import com.renbevia.renbevia.core.utilities.simpleclasses.SimpleTextWatcher;
import com.renbevia.renbevia.core.web.RenbeviaHttpClient;
import com.renbevia.renbevia.home.HomeActivity;

public class CreateAccountFragment extends BaseFragment {

    /**
     * These fields are protected, not private, so the view binder in this package can assign them.
     * They are null before binding and after unbind.
     */
    @Bind(R.id.edit_text_name) protected EditText mEditTextName;
    @Bind(R.id.edit_text_email) protected EditText mEditTextEmail;
    @Bind(R.id.edit_text_password) protected EditText mEditTextPassword;
    @Bind(R.id.button_submit) protected Button mButtonSubmit;

    static CreateAccountFragment newInstance() {
        return new CreateAccountFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLayoutId = R.layout.create_account;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // One watcher serves all three fields and reruns the check after every edit.
        SimpleTextWatcher simpleTextWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                checkHasEnoughInfo();
            }
        };
        
        mEditTextPassword.addTextChangedListener(simpleTextWatcher);
        mEditTextName.addTextChangedListener(simpleTextWatcher);
        mEditTextEmail.addTextChangedListener(simpleTextWatcher);

        mEditTextPassword.setTypeface(Typeface.DEFAULT);
        // Watchers fire only on later edits, so this call sets the starting state, which is
        // disabled for an empty form.
        checkHasEnoughInfo();

    }


    final void checkHasEnoughInfo() {
        // Any empty field disables the button and halves its opacity, and whitespace counts as
        // content. For example, name "a", email empty and password "pw" give disabled with alpha
        // 0.5. Typing one email character switches it to enabled with alpha 1.
        boolean disabled = (mEditTextPassword.length() <= 0 || mEditTextEmail.length() <= 0 || mEditTextName.length() <= 0);
        mButtonSubmit.setEnabled(!disabled);
        mButtonSubmit.setAlpha(disabled ? 0.5f : 1f);
    }

    @OnClick(R.id.button_submit)
    protected void clickedSubmit(){
        // The dialog appears before the request and cannot be dismissed by the user. It stays
        // until success dismisses it or a failure switches it to an error.
        final SweetAlertDialog dialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("Creating " + getResources().getString(R.string.app_name) + " Account…").setCancelable(false);
        dialog.show();
        RenbeviaHttpClient.createAccount(mEditTextName.getText().toString(), mEditTextEmail.getText().toString(), mEditTextPassword.getText().toString())
                .makeAsyncRequest(new Response.Listener<LoginUser>() {
                    @Override
                    public void onResponse(LoginUser user) {
                        // Creating the account does not log in by itself. The token and userId
                        // from the response go to User.login, and the screen changes only when
                        // that login completes.
                        User
                                .login(user.token, user.userId)
                                .then(new AndroidUiDoneCallback<User>() {
                                    @Override
                                    public void onDone(User user) {
                                        // The fragment may be detached by the time login finishes.
                                        // Without this check getActivity().finish() would throw.
                                        // In that case the dialog is left as it is.
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        // HomeActivity starts first, then the hosting activity
                                        // finishes, so going back does not return to sign-up.
                                        startActivity(new Intent(getContext(), HomeActivity.class));
                                        getActivity().finish();
                                        dialog.dismiss();
                                    }
                                })
                                .fail(new AndroidUiFailCallback<Void>() {
                                    @Override
                                    public void onFail(Void result) {
                                        dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                        dialog.setTitleText("Account Creation Failed");
                                    }
                                });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A request error shows the same message as a login failure, with no
                        // detail taken from the VolleyError.
                        dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        dialog.setTitleText("Account Creation Failed");
                    }
                });
    }
}
