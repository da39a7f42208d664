/*
 * One LoginWithFacebook object carries the whole login, with this activity as its Facebook
 * callback and no auto-login listener. Activity results must be passed on to it, or Facebook's
 * answer never reaches the login.
 */
package sdk.tfun.com.shwebview.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

import sdk.tfun.com.shwebview.login.FacebookLoginCallback;
import sdk.tfun.com.shwebview.login.LoginWithFacebook;
import sdk.tfun.com.shwebview.utils.CallbackUtil;

/**
 * The login window opened by the page's initsdk.opensdk(): Facebook login, then the portal's check.
 */
public class LoginActivity extends Activity implements FacebookLoginCallback {
    private LoginWithFacebook loginWithFacebook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginWithFacebook = new LoginWithFacebook(this, null, false);
        loginWithFacebook.login(new HashMap<String, Object>(), this, CallbackUtil.getLoginCallback());
    }

    @Override
    public void onSuccess(String uid, String token) {
        // The uid and token are not passed on; loginLogic is called on the same object that
        // started the Facebook step.
        loginWithFacebook.loginLogic();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loginWithFacebook.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The login object is released before the activity's own teardown.
        loginWithFacebook.onDestroy();
        super.onDestroy();
    }
}
