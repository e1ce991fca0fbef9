// Stand-in for the Facebook SDK's FacebookCallback (sign-in service, not served here): told how a
// sign-in ended.
package com.facebook;

public interface FacebookCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
