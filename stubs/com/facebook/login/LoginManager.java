package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Plain stand-in of the Facebook SDK (sign-in, share, app events): only the members the SDK calls.
 * Login starts an activity for a result; its extras access_token, user_id and the optional
 * comma-separated declined_permissions make the new current token.
 */
public class LoginManager {
    public static final int REQUEST_CODE = 0xFB01;
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler<LoginResult>(callback, "access_token") {
            @Override
            protected LoginResult result(Intent data) {
                Set<String> declined = new HashSet<>();
                String list = data.getStringExtra("declined_permissions");
                if (list != null && !list.isEmpty()) {
                    declined.addAll(Arrays.asList(list.split(",")));
                }
                AccessToken token = new AccessToken(data.getStringExtra("access_token"),
                        data.getStringExtra("user_id"), declined);
                AccessToken.setCurrentAccessToken(token);
                return new LoginResult(token);
            }

            @Override
            protected FacebookException error(String msg) {
                return new FacebookAuthorizationException(msg);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The Facebook SDK opens its own login screen in the app or a browser; this stub only
        // starts an activity for this intent action.
        Intent intent = new Intent("com.facebook.LOGIN");
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Unlike the Facebook SDK, whose logOut also clears the current Profile, this stub clears only
     * the current access token.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
