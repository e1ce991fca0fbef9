// Stand-in for the Facebook SDK's LoginManager (sign-in service, not served here): keeps the
// session's access token, which it issues itself on the first sign-in and drops on logOut. The
// token names the device's one Facebook person and the session ("fb-" + person + "." + session),
// so each sign-in has a new token for the same person.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.UUID;

public class LoginManager {

    private static final LoginManager sInstance = new LoginManager();
    private static final String PERSON = UUID.randomUUID().toString();

    private AccessToken mAccessToken;

    public static LoginManager getInstance() {
        return sInstance;
    }

    // The session's token, issued now when there is none.
    public synchronized AccessToken logIn() {
        if (mAccessToken == null) {
            mAccessToken = new AccessToken("fb-" + PERSON + "." + UUID.randomUUID());
        }
        return mAccessToken;
    }

    public synchronized void logOut() {
        mAccessToken = null;
    }
}
