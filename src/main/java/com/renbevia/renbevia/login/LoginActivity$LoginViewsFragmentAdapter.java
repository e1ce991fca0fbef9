package com.renbevia.renbevia.login;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.renbevia.renbevia.core.BaseFragment;

/**
 * Supplies the three login pages. Positions here must match the VIEW_STATE constants in
 * LoginActivity.
 */
class LoginActivity$LoginViewsFragmentAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    final LoginActivity activity;

    public LoginActivity$LoginViewsFragmentAdapter(LoginActivity activity) {

        super(activity.getSupportFragmentManager());
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {

        BaseFragment fragment;
        // Page 0 is reset password, 1 is sign in, 2 is create account. setCurrentState relies on
        // this order.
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
                // Any position outside 0..2 throws, so getCount must stay 3.
                throw new IndexOutOfBoundsException("LoginViewsFragmentAdapter supports only 3 fragments");
        }

        return fragment;
    }

    @Override
    public int getCount() {

        // Must equal the number of cases handled in getItem.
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
