/*
 * Asks for an email address and sends a password reset request for it. The submit button is
 * enabled only while the email field has text. A tap opens a progress dialog that cannot be
 * cancelled, and the request's success or error callback turns that same dialog into a result
 * message. On success, the fragment also asks the host activity to show the sign-in page.
 */
package com.renbevia.renbevia.login;

import android.app.Activity;
import android.os.Bundle;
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
import com.renbevia.renbevia.core.utilities.simpleclasses.SimpleTextWatcher;
import com.renbevia.renbevia.core.web.RenbeviaHttpClient;

public class ResetPasswordFragment extends BaseFragment {
    @Bind(R.id.edit_text_email)
    protected EditText mEditTextEmail;
    @Bind(R.id.button_submit)
    protected Button mButtonSubmit;

    static ResetPasswordFragment newInstance() {
        return new ResetPasswordFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Checked at attach time so a wrong host fails at once, before any request could try to
        // call back into it.
        if (!(activity instanceof LoginActivity))
            throw new RuntimeException("Activity of " + getClass().getSimpleName()
                    + " must implement LoginActivityCallbacks");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLayoutId = R.layout.fragment_reset_password;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEditTextEmail.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                checkHasEnoughInfo();
            }
        });

        // Runs once for the initial text, because the watcher fires only on later edits. An empty
        // field makes the button start disabled and dimmed.
        checkHasEnoughInfo();
    }

    final void checkHasEnoughInfo() {
        // Counts raw characters, so a single space already enables submit.
        final boolean hasEnough = mEditTextEmail.length() > 0;
        mButtonSubmit.setEnabled(hasEnough);
        mButtonSubmit.setAlpha(hasEnough ? 1.0f : 0.5f);
    }

    @OnClick(R.id.button_submit)
    protected void clickedSubmit() {
        final SweetAlertDialog dialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
        // Not cancellable, so the dialog stays up until a callback replaces its content with
        // success or error.
        dialog.setTitleText("Resetting Password…").setCancelable(false);
        dialog.show();

        // The text is sent as typed, without trimming.
        RenbeviaHttpClient.resetPassword(mEditTextEmail.getText().toString())
                .makeAsyncRequest(new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        dialog.setContentText("Password reset email has been sent.");

                        // getActivity is null once the fragment has detached, e.g. the user left.
                        if (getActivity() != null) {
                            ((LoginActivityCallbacks) getActivity()).moveToSignInPage();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlike success, no navigation happens here, so the user stays on this
                        // page to correct the email.
                        dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        dialog.setContentText("Something went wrong. Check your email and try again.");
                    }
                });
    }
}
