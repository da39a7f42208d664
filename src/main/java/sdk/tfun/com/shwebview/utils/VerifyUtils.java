/*
 * Schedules a silent Facebook login on the main looper. Through onLoginSuccess, it hands the
 * resulting account to the shared login callback and starts the account popup.
 */
package sdk.tfun.com.shwebview.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import sdk.tfun.com.shwebview.SHSDK;
import sdk.tfun.com.shwebview.login.AutoLoginListener;
import sdk.tfun.com.shwebview.login.LoginResult;
import sdk.tfun.com.shwebview.login.LoginWithFacebook;

/**
 * Silent login: when the last login was Facebook, logs in again with the cached token.
 */
public class VerifyUtils implements AutoLoginListener {
    private final Activity activity;

    public VerifyUtils(Activity activity) {
        this.activity = activity;
    }

    public void verifyDelay(long ms) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not when it is posted, so the stored method and
                // the login-window flag at that moment decide. VerifyUtils itself is passed as the
                // auto-login listener.
                if ("fb".equals(PreferencesUtils.getString(activity, "loginMethod")) && !Constants.OPEN_LOGIN_WINDOW) {
                    LogUtils.logI("自动登录 facebook", VerifyUtils.class);
                    new LoginWithFacebook(null, VerifyUtils.this, true)
                            .login(new HashMap<String, Object>(), activity, CallbackUtil.getLoginCallback());
                }
            }
        }, ms);
    }

    @Override
    public void onLoginSuccess(int code, LoginResult result) {
        // Forwards to the shared login callback first, then shows the account popup.
        CallbackUtil.getLoginCallback().onLoginSuccess(code, result);
        SHSDK.createFloatViewService();
    }
}
