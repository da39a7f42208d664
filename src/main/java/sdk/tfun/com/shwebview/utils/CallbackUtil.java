/*
 * Holds one login callback and one Google pay callback as statics, so code with no reference to
 * the caller can still report results. Each getter returns null until its setter runs, and a later
 * set replaces the earlier value.
 */
package sdk.tfun.com.shwebview.utils;

import sdk.tfun.com.shwebview.login.LoginCallback;

public class CallbackUtil {
    private static LoginCallback loginCallback;
    private static GooglePayCallback googlePayCallback;

    public static LoginCallback getLoginCallback() {
        return loginCallback;
    }

    public static void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    public static GooglePayCallback getGooglePayCallback() {
        return googlePayCallback;
    }

    public static void setGooglePayCallback(GooglePayCallback callback) {
        googlePayCallback = callback;
    }
}
