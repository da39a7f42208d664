/*
 * Signs a user in with Facebook and trades the Facebook user id and token for an account session
 * from the SDK server. login either reuses a token saved in preferences or starts the Facebook
 * login flow, whose result reaches the registered callback through handleActivityResult, sometimes
 * after fetching the user's email. verifyFbToken saves the token and uid, then in auto-login mode
 * calls the facebook_login endpoint (loginLogic) or, when game info was saved earlier, the
 * flow_login endpoint (verifyFbAccounts); otherwise it hands uid and token to the
 * FacebookLoginCallback. Both server paths end in verifyFbSuccess, which publishes the session and
 * reports success, while answers -6 and 40002 wipe the saved credentials and restart the Facebook
 * flow. The preference keys fb_token, uid, fb_game_info and loginMethod carry state between calls
 * and launches.
 */
package sdk.tfun.com.shwebview.login;

import and.pojour.com.shhttp.SHHttpUtils;
import and.pojour.com.shhttp.builder.PostBuilder;
import and.pojour.com.shhttp.response.JsonResponseListener;
import and.pojour.com.shhttp.response.StringResponseListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.tfun.com.shwebview.SHSDK;
import sdk.tfun.com.shwebview.utils.CommonUtils;
import sdk.tfun.com.shwebview.utils.Constants;
import sdk.tfun.com.shwebview.utils.LogUtils;
import sdk.tfun.com.shwebview.utils.ParseJsonUtils;
import sdk.tfun.com.shwebview.utils.PreferencesUtils;
import sdk.tfun.com.shwebview.utils.ToastUtils;
import sdk.tfun.com.shwebview.utils.UploadUtils;

/**
 * Holds the activity, callback and Facebook credentials from the latest login call, so
 * handleActivityResult and every server callback depend on login having run first.
 */
public class LoginWithFacebook implements LoginMethod {

    private Activity activity;
    /**
     * Replaced on every login call and null before the first one, so handleActivityResult cannot
     * be used until login has run.
     */
    CallbackManager callbackManager;
    private LoginCallback callback;
    /**
     * token and uid hold the Facebook token and user id last passed to verifyFbToken; loginLogic
     * and verifyFbAccounts read them from here.
     */
    private String token;
    private String uid;

    private String loginBaseUrl = Constants.SDK_HOST + "/api/facebook_login.php";

    /**
     * Set when an authorization error happens while a token is current; the access token tracker
     * then waits for logOut to clear the token and starts one new login.
     */
    private boolean facebookError = false;

    private FacebookLoginCallback facebookLoginCallback;
    private boolean isAutoLogin;
    private AutoLoginListener mAutoLoginListener;
    private AccessToken fb_accesstoken;
    private String fb_email;
    /**
     * Turns true once the re-grant dialog has been shown, so a second decline of email skips the
     * dialog and verifies without an email.
     */
    private boolean firstRequestReGrantEmailFlag = false;
    private ProfileTracker profileTracker;
    private AccessTokenTracker accessTokenTracker;

    /**
     * facebookLoginCallback gets uid and token only in non-auto mode; listener gets the success
     * result only in auto mode when the previous login also used Facebook.
     */
    public LoginWithFacebook(@NonNull FacebookLoginCallback facebookLoginCallback,
                             AutoLoginListener listener,
                             boolean isAutoLogin) {
        this.facebookLoginCallback = facebookLoginCallback;
        this.mAutoLoginListener = listener;
        this.isAutoLogin = isAutoLogin;
    }

    @Override
    public void login(HashMap<String, Object> params, Context context, LoginCallback callback) {
        UploadUtils.uploadTf("sign_in");
        this.activity = (Activity) context;
        this.callback = callback;
        FacebookSdk.sdkInitialize(context);
        callbackManager = CallbackManager.Factory.create();

        // clearFBToken writes an empty fb_token, so after a reset this branch runs the full
        // Facebook flow instead of verifying the cached token and uid.
        String fb_token = PreferencesUtils.getString(context, "fb_token");
        if (fb_token.equals("")) {
            fackBookLogin();
        } else {
            verifyFbToken(PreferencesUtils.getString(activity, "fb_token"),
                    PreferencesUtils.getString(this.activity, "uid"));
        }
    }

    /**
     * Each call registers a new callback on the shared LoginManager and creates new trackers. The
     * retry paths (-6, 40002) call this again, so the trackers from earlier calls are stopped first.
     */
    private void fackBookLogin() {
        // Results arrive here only when the host activity forwards its activity results through
        // handleActivityResult to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {
                fb_accesstoken = loginResult.getAccessToken();
                ToastUtils.showToast(activity, "onSuccess");
                // Email is treated as declined when the string form of the current token's
                // declined permission set contains email.
                if (AccessToken.getCurrentAccessToken().getDeclinedPermissions().toString().contains("email")) {
                    // 判断是否已经拒绝权限  已经拒绝使用
                    if (!firstRequestReGrantEmailFlag) {
                        // 第一次请求授权
                        showRequestReGrantEmailDialog();
                    } else {
                        ToastUtils.showToast(activity, "call verifyFbToken");
                        verifyFbToken(fb_accesstoken);
                    }
                } else {// 如果已经授权 获取邮箱
                    ToastUtils.showToast(activity, "call getFacebookEmailAddr");
                    getFacebookEmailAddr();
                }
            }

            @Override
            public void onCancel() {
                ToastUtils.showToast(activity, "Facebook login onCancel");
                UploadUtils.uploadTf("sign_in_failure");
                // Verification goes ahead despite the cancel when an earlier success in this
                // instance stored a token, for example when the user cancels the re-grant login
                // started from the dialog.
                if (fb_accesstoken != null) {
                    verifyFbToken(fb_accesstoken);
                }
            }

            @Override
            public void onError(FacebookException exception) {
                ToastUtils.showRToast(activity, "onError " + exception.getMessage());
                UploadUtils.uploadTf("sign_in_failure");
                exception.printStackTrace();
                // Only authorization errors with a live token lead to logout; other errors just
                // show a toast and report the failure event.
                if (exception instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        facebookError = true;
                        LoginManager.getInstance().logOut();
                    }
                }
            }
        });

        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
        // Does nothing on profile changes.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
            }
        };
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                // The flag is reset before logging in again, so one authorization error produces
                // at most one automatic retry.
                if (facebookError) {
                    if (currentAccessToken == null) {
                        facebookError = false;
                        //重新登录
                        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email"));
                    }
                }
            }
        };
        // Opens the Facebook login screen; its outcome comes back through the callback registered
        // above.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email"));
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the hosting activity's onActivityResult, or none of the Facebook
        // callbacks fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
    }

    @Override
    public void logOut() {
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    public void loginLogic() {
        // Uses the uid and token fields written by the latest verifyFbToken call, plus the device
        // id held in Constants.
        final String url = loginBaseUrl + "?uname=" + uid + "&token=" + token +
                "&game_code=" + "P0000191" + "&channel_code=" +
                "C0000005" + "&device_id=" + Constants.GOOGLE_ADVERTISING_ID +
                "&sys_type=android" + "&device_version=" + CommonUtils.getDeviceVersion();
        LogUtils.logW("fb登录校验的请求地址 : " + loginBaseUrl, LoginWithFacebook.class);
        SHHttpUtils.getInstance().get().url(url).enqueue(new JsonResponseListener() {
            @Override
            public void onSuccess(int code, JSONObject jo_to, JSONArray ja_to) {
                LogUtils.logW("fb登录校验的请求结果 : " + jo_to, LoginWithFacebook.class);
                JSONObject jo_msg = ParseJsonUtils.getMessage(code, jo_to);
                int ret = ParseJsonUtils.getRet(code, jo_to);
                // A ret of -6 makes the saved credentials be cleared and the Facebook flow
                // restarted, which leads back here through verifyFbToken with a fresh token.
                if (ret == -6) {
                    clearFBToken();
                    fackBookLogin();
                } else {
                    // With no message object, only the server's msg text is shown as a toast and
                    // the login callback is not called.
                    if (jo_msg == null) {
                        try {
                            String errorMsg = jo_to.getString("msg");
                            ToastUtils.showRToast(activity, errorMsg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Passes the HTTP code through, which becomes the code given to the
                            // success listener.
                            verifyFbSuccess(code, jo_msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.showRToast(activity, "code="+code+";msg="+msg);
                UploadUtils.uploadTf("sign_in_failure");
                callback.onLoginError(msg);
            }
        });
    }

    /**
     * fb_game_info is the JSON text saved after an earlier successful flow login; its id_token and
     * uname go to the server. If parsing fails, the exception is caught and the request is still
     * sent with whatever params were added.
     */
    public void verifyFbAccounts(String fb_game_info) {
        final String url = Constants.SDK_HOST + "/api/facebook/flow_login.php";
        HashMap<String, String> params = new HashMap<>();
        try {
            JSONObject jsonObj = new JSONObject(fb_game_info);
            String id_token = jsonObj.optString("id_token");
            String uname = jsonObj.optString("uname");
            // fbid carries the Facebook user id from the uid field, not the account uid returned
            // by the server.
            params.put("fbid", uid);
            params.put("id_token", id_token);
            params.put("uname", uname);
            params.put("game_code", "P0000191");
            params.put("channel_code", "C0000005");
            // The email is sent only when getFacebookEmailAddr found a non-empty one earlier in
            // this instance.
            if (!TextUtils.isEmpty(fb_email)) {
                params.put("fb_email", fb_email);
            }
            params.put("device_id", Constants.GOOGLE_ADVERTISING_ID);
            params.put("sys_type", Constants.SYS_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.logW("fb verifyFbAccounts : " + url, LoginWithFacebook.class);
        ((PostBuilder) SHHttpUtils.getInstance().post().url(url)).params(params).enqueue(new StringResponseListener() {
            @Override
            public void onSuccess(int code, String json) {
                LogUtils.logW("json --> " + json + " code --> "
                        + code + " message --> ", LoginWithFacebook.class);
                // Both the HTTP code and the body code are checked: HTTP 200 with body code 40002
                // restarts the Facebook login, while an HTTP 500 reports the text 500 as the
                // error.
                if (code == 200 && !TextUtils.isEmpty(json)) {
                    try {
                        LogUtils.logW("flow_login facebook 验证成功", LoginWithFacebook.class);
                        JSONObject result = new JSONObject(json);
                        int resultCode = result.optInt("code");
                        String msg = result.optString("msg");
                        if (resultCode == 200) {
                            JSONObject data = result.optJSONObject("data");
                            // Reports 0 as the code; fb_game_info is saved only if verifyFbSuccess
                            // did not throw, otherwise the catch below reports -3.
                            verifyFbSuccess(0, data);
                            PreferencesUtils.putString(activity, "fb_game_info", fb_game_info);
                        } else if (resultCode == 40002) {
                            //clear token
                            clearFBToken();
                            fackBookLogin();
                        } else {
                            ToastUtils.showRToast(activity, "code=" + resultCode + ";msg=" + msg);
                            UploadUtils.uploadTf("sign_in_failure");
                            callback.onLoginError(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onLoginFailed(-3, e.toString());
                    }
                } else {
                    ToastUtils.showRToast(activity, code + "");
                    UploadUtils.uploadTf("sign_in_failure");
                    callback.onLoginError(code + "");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.showRToast(activity, "code=" + code + ";msg=" + msg);
                UploadUtils.uploadTf("sign_in_failure");
                callback.onLoginError(msg);
            }
        });
    }

    /**
     * getString throws JSONException if uid, timestamp, tokenid or uname is missing, and every
     * caller catches it; the static Constants fields then hold the session for the rest of the
     * process.
     */
    private void verifyFbSuccess(int code, JSONObject jsonObject) throws JSONException {
        LogUtils.logI("verifyFbSuccess --> "+jsonObject.toString(), LoginWithFacebook.class);
        //保存用户信息
        String uid = jsonObject.getString("uid");
        String timeStamp = jsonObject.getString("timestamp");
        String token = jsonObject.getString("tokenid");
        String uname = jsonObject.getString("uname");
        Constants.UNAME = uname;
        Constants.UID = uid;
        Constants.TOKENID = token;
        Constants.TIMESTAMP = timeStamp;
        LoginResult result = new LoginResult();
        result.setUid(uid);
        result.setTimeStamp(timeStamp);
        result.setToken(token);
        result.setUname(uname);
        // Any value of first_login, even false, counts as a new registration and sends the
        // registration event.
        if (jsonObject.has("first_login")) {
            String first_login = jsonObject.getString("first_login");
            result.setIs_firstLogin(first_login);
            UploadUtils.uploadRegister(activity, "uid", uid, "af_complete_registration", "facebook");
        }
        UploadUtils.uploadTf("sign_in_success");
        // loginMethod is read before being overwritten below, so it reflects the previous
        // successful login; only when that was fb in auto mode does the listener get the result
        // without finishing the activity.
        if (PreferencesUtils.getString(activity, "loginMethod").equals("fb") && isAutoLogin) {
            mAutoLoginListener.onLoginSuccess(code, result);
        } else {
            callback.onLoginSuccess(code, result);
            SHSDK.createFloatViewService();
            activity.finish();
        }
        PreferencesUtils.putString(activity, "loginMethod", "fb");
    }

    /**
     * After this, login runs the full Facebook flow and verifyFbToken picks loginLogic instead of
     * verifyFbAccounts.
     */
    private void clearFBToken() {
        PreferencesUtils.putString(activity, "fb_token", "");
        PreferencesUtils.putString(activity, "uid", "");
        PreferencesUtils.putString(activity, "fb_game_info", "");
    }

    private void verifyFbToken(AccessToken accessToken) {
        verifyFbToken(accessToken.getToken(), accessToken.getUserId());
    }

    /**
     * Persists token and uid before any server call, so the next login reuses them even if
     * verification fails.
     */
    private void verifyFbToken(String token,String uid) {
        this.token = token;
        this.uid = uid;
        PreferencesUtils.putString(activity, "fb_token", token);
        PreferencesUtils.putString(activity, "uid", uid);
        LogUtils.logE("facebook login success :uid="+uid, LoginWithFacebook.class);

        // In auto mode, saved game info selects the flow_login path; without it, the
        // facebook_login path runs.
        if (isAutoLogin) {
            String fb_game_info = PreferencesUtils.getString(activity, "fb_game_info");
            if (TextUtils.isEmpty(fb_game_info)) {
                loginLogic();
            } else {
                verifyFbAccounts(fb_game_info);
            }
        } else {
            // In non-auto mode no server call is made here; the FacebookLoginCallback owner
            // decides what to do with uid and token.
            if (facebookLoginCallback != null) {
                facebookLoginCallback.onSuccess(uid, token);
            }
        }
    }

    /**
     * Asks the Graph API for id, name and email; whatever the outcome, fb_email is set (empty when
     * absent) and verification continues with the stored access token.
     */
    private void getFacebookEmailAddr() {
        GraphRequest request = GraphRequest.newMeRequest(
                fb_accesstoken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        JSONObject json = response.getJSONObject();
                        // the graph response carries no JSON when the request failed
                        fb_email = json != null ? json.optString("email", "") : "";
                        verifyFbToken(fb_accesstoken);
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    void showRequestReGrantEmailDialog() {
        // Set before the dialog opens, so if email is declined again the callback verifies without
        // showing it twice.
        firstRequestReGrantEmailFlag = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Request Email Granted");
        builder.setMessage("With you email, we can send you updates when new app become available.");
        builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Allow starts a new login asking for public_profile, user_friends and email; the
                // result returns to the callback registered in fackBookLogin.
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends", "email"));
            }
        });
        builder.show();
    }
}
