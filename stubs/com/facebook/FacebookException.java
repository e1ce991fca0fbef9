// Stand-in for the Facebook SDK's FacebookException (sign-in service, not served here): the error a
// failed sign-in hands to FacebookCallback.onError.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
