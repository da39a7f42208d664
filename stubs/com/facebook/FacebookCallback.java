package com.facebook;

/** Plain stand-in of the Facebook SDK (sign-in, share, app events): only the members the SDK calls. */
public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
