/*
 * Hosts the sign-in screens: a three-page pager holds the reset-password, sign-in and
 * create-account fragments, and mCurrentViewState tracks which one is meant to show. Each screen
 * change goes through setCurrentState, which moves the pager and rewrites the bottom text link;
 * onCreate, the link's click handler and the fragments through LoginActivityCallbacks all call it.
 * onCreate also signs out of Facebook, fades the pager and bottom bar in, and shows a warning when
 * started with the accidental extra.
 */
package com.renbevia.renbevia.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.login.LoginManager;
import com.renbevia.renbevia.R;
import com.renbevia.renbevia.core.BaseActivity;
import com.renbevia.renbevia.core.BaseFragment;
import com.renbevia.renbevia.core.utilities.ThreadManager;
import com.renbevia.renbevia.core.utilities.TraveLog;

public class LoginActivity extends BaseActivity implements LoginActivityCallbacks {

    /**
     * State values double as pager positions: setCurrentState passes them straight to
     * setCurrentItem, so they must match the order in LoginViewsFragmentAdapter.getItem.
     */
    private static final int VIEW_STATE_FORGOT_PASSWORD = 0;
    private static final int VIEW_STATE_LOGIN_IN = 1;
    private static final int VIEW_STATE_CREATE_ACCOUNT = 2;
    @Bind(R.id.login_pager)
    protected ViewPager mViewPager;

    @Bind(R.id.login_layout_bottom)
    protected RelativeLayout mLayoutBottom;

    @Bind(R.id.login_text_view_bookmark)
    protected TextView mTextViewBottomAction;

    @Bind(R.id.login_button_admin)
    protected Button mButtonAdmin;

    private LoginViewsFragmentAdapter mAdapter;

    /**
     * Holds the VIEW_STATE value last passed to setCurrentState; swiping the pager does not change
     * it, since the adapter's page callbacks are empty.
     */
    int mCurrentViewState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id is set before super.onCreate, and the bound views are used as soon as that
        // call returns.
        mLayoutId = R.layout.activity_login;

        super.onCreate(savedInstanceState);

        // Clears any existing Facebook login so this screen starts signed out of Facebook.
        LoginManager.getInstance().logOut();

        // With only three pages, a limit of three keeps every fragment alive, so their views are
        // kept while switching screens.
        mViewPager.setOffscreenPageLimit(3);
        mAdapter = new LoginViewsFragmentAdapter(this);
        mViewPager.addOnPageChangeListener(mAdapter);
        mViewPager.setAdapter(mAdapter);

        setCurrentState(VIEW_STATE_LOGIN_IN);

        mTextViewBottomAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Defaults to sign-in, which is also where the forgot-password state goes: from
                // state 0 the switch matches no case, so newState stays 1.
                int newState = VIEW_STATE_LOGIN_IN;
                switch (mCurrentViewState) {

                    case VIEW_STATE_CREATE_ACCOUNT:
                        newState = VIEW_STATE_LOGIN_IN;
                        break;

                    case VIEW_STATE_LOGIN_IN:
                        newState = VIEW_STATE_CREATE_ACCOUNT;
                        break;
                }

                setCurrentState(newState);
            }
        });

        // Both views start invisible so the delayed fade-in animates them from nothing.
        mViewPager.setAlpha(0);
        mLayoutBottom.setAlpha(0);

        ThreadManager.delayOnMainThread(new Runnable() {

            @Override
            public void run() {

                // The fields can be null by the time this runs, since the binder's unbind sets
                // them to null.
                if (mViewPager != null && mLayoutBottom != null) {

                    YoYo.with(Techniques.FadeInUp).duration(1000L).playOn(mViewPager);
                    YoYo.with(Techniques.FadeInUp).duration(1000L).playOn(mLayoutBottom);
                }
            }
        }, 100);

        // A missing accidental extra reads as false, so the warning appears only when the
        // launching intent sets it to true.
        if (getIntent() != null && getIntent().getBooleanExtra("accidental", false)) {

            SweetAlertDialog alert = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            alert.setTitleText("Whoops!");
            alert.setContentText("We need to you to sign in again to view this trip.");
            alert.show();
        }
    }

    /**
     * Each branch makes the link offer another screen; forgot-password shares the create-account
     * text because the link's handler sends both back to sign-in.
     */
    final void setCurrentState(int state) {

        mCurrentViewState = state;
        mViewPager.setCurrentItem(state);

        switch (mCurrentViewState) {

            case VIEW_STATE_CREATE_ACCOUNT:
                mTextViewBottomAction.setText(Html.fromHtml("Have an Account? <b>SIGN IN</b>"));
                break;

            case VIEW_STATE_FORGOT_PASSWORD:
                mTextViewBottomAction.setText(Html.fromHtml("Have an Account? <b>SIGN IN</b>"));
                break;

            case VIEW_STATE_LOGIN_IN:
                mTextViewBottomAction.setText(Html.fromHtml("No Account? <b>SIGN UP</b>"));
                break;
        }
    }

    @OnClick(R.id.login_button_admin)
    protected void onClickedAdminButton() {

        // The admin screen is loaded by class name, so if the class cannot be found or started the
        // exception is reported and the user stays here.
        try {
            startActivity(new Intent(LoginActivity.this, Class.forName("com.renbevia.renbevia.AdminActivity")));
        } catch (Exception e) {
            TraveLog.reportException(e);
        }
    }

    @Override
    public void onForgotPasswordClicked() {
        setCurrentState(VIEW_STATE_FORGOT_PASSWORD);
    }

    @Override
    public void moveToSignInPage() {
        setCurrentState(VIEW_STATE_LOGIN_IN);
    }

    /**
     * Builds a fresh fragment per position for the pager and is also registered as its page
     * listener, whose callbacks do nothing.
     */
    static class LoginViewsFragmentAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        final LoginActivity activity;

        public LoginViewsFragmentAdapter(LoginActivity activity) {

            super(activity.getSupportFragmentManager());
            this.activity = activity;
        }

        @Override
        public Fragment getItem(int position) {

            BaseFragment fragment;
            switch( position ) {

                // forgot password
                case 0:
                    fragment = ResetPasswordFragment.newInstance();
                    break;

                // sign in
                case 1:
                    fragment = LoginFragment.newInstance();
                    break;

                // create account
                case 2:
                    fragment = CreateAccountFragment.newInstance();
                    break;

                default:
                    // Positions outside 0 to 2 are rejected; getCount keeps the pager from asking
                    // for them.
                    throw new IndexOutOfBoundsException("LoginViewsFragmentAdapter supports only 3 fragments");
            }

            return fragment;
        }

        @Override
        public int getCount() {

            return 3;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }
    }
}
