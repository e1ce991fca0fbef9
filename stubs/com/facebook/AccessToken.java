// Stand-in for the Facebook SDK's AccessToken (sign-in service, not served here): the token string
// that the stand-in sign-in issued.
package com.facebook;

public class AccessToken {

    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
