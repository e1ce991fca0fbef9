/*
 * Lets login fragments ask their host activity to switch screens.
 */
package com.renbevia.renbevia.login;

public interface LoginActivityCallbacks {

    void onForgotPasswordClicked();

    void moveToSignInPage();
}
