/*
 * Robolectric tests of the login flows, run end to end. The page opens the login window, a
 * Facebook result is fed back the way the Facebook app would send it, and the account the page
 * then reads through isMicroAppLogin is checked. Other tests cover the email-permission retry,
 * expired and missing tokens, silent login from cached preferences, a failing request, logout, and
 * the reading of the portal's ret and msg.
 */
package sdk.tfun.com.shwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebChromeClient;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.time.Duration;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sdk.tfun.com.shwebview.login.LoginWithFacebook;
import sdk.tfun.com.shwebview.utils.Constants;
import sdk.tfun.com.shwebview.utils.ParseJsonUtils;
import sdk.tfun.com.shwebview.utils.PreferencesUtils;
import sdk.tfun.com.shwebview.utils.VerifyUtils;
import sdk.tfun.com.shwebview.view.LoginActivity;

public class LoginTest extends SdkTestBase {
    /**
     * The action nextStarted matches to find the Facebook login request.
     */
    private static final String FACEBOOK_LOGIN = "com.facebook.LOGIN";

    /** A new Facebook id gets an account; its second login uses the cached token. */
    @Test
    public void loginFromThePageThroughFacebookAndThePortal() throws Exception {
        startMain();
        LoginActivity login = openLogin();
        // Facebook answers with user id u4, and the account that follows is named fb_u4.
        facebookAnswers(login, new Intent().putExtra("access_token", "tok4").putExtra("user_id", "u4"));
        JSONObject data = pageCall("isMicroAppLogin").getJSONObject("data");
        assertEquals("fb_u4", data.getString("uname"));
        assertEquals("1", data.getString("first_login"));
        // A successful login finishes the login window and shows the account popup with the new
        // name.
        assertTrue(login.isFinishing());
        assertEquals("fb_u4", ((android.widget.TextView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getText().toString());

        webView().loadUrl("about:blank");
        LoginActivity again = openLogin();
        // The second time, no Facebook login is started, because the token cached by the first
        // login is used.
        assertNull(nextStarted(again, FACEBOOK_LOGIN));
        settle();
        data = pageCall("isMicroAppLogin").getJSONObject("data");
        assertEquals("fb_u4", data.getString("uname"));
        // Only the first login carries first_login; here it stays null, so parseLoginResult leaves
        // the key out.
        assertFalse(data.has("first_login"));
    }

    @Test
    public void declinedEmailIsAskedForOnceThenLoginGoesOn() throws Exception {
        startMain();
        LoginActivity login = openLogin();
        // Facebook grants the login but reports email as declined.
        Intent declined = new Intent().putExtra("access_token", "tok").putExtra("user_id", "u_mail")
                .putExtra("declined_permissions", "email");
        facebookAnswers(login, declined);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Request Email Granted", shadowOf(dialog).getTitle().toString());
        // Accepting the dialog asks Facebook again, so a second answer is needed; declining email
        // a second time no longer stops the login.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        facebookAnswers(login, declined);
        assertEquals("fb_u_mail", pageCall("isMicroAppLogin").getJSONObject("data").getString("uname"));
    }

    @Test
    public void expiredTokenClearsTheCacheAndLogsInToFacebookAgain() throws Exception {
        startMain();
        LoginActivity login = openLogin();
        // An empty access token counts as expired: the cached uid is cleared and Facebook login
        // starts again.
        facebookAnswers(login, new Intent().putExtra("access_token", "").putExtra("user_id", "u6"));
        assertEquals("", PreferencesUtils.getString(login, "uid"));
        assertNotNull(nextStarted(login, FACEBOOK_LOGIN));
    }

    /** After the first full load, the last Facebook login is repeated silently. */
    @Test
    public void silentLoginAfterTheFirstLoad() throws Exception {
        cacheFacebookLogin("u5", "");
        startMain();
        WebChromeClient chrome = shadowOf(webView()).getWebChromeClient();
        // Reaching 100 percent on the first load schedules the delayed silent login, and idling
        // the main looper then runs it.
        chrome.onProgressChanged(webView(), 100);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        assertEquals("fb_u5", pageCall("isMicroAppLogin").getJSONObject("data").getString("uname"));
    }

    @Test
    public void silentLoginWithGameInfoGoesThroughFlowLogin() throws Exception {
        cacheFacebookLogin("u7", "{\"id_token\":\"id7\",\"uname\":\"fb_u7\"}");
        startMain();
        // A zero delay still posts to the main looper, so the login runs only once the looper is
        // allowed to run.
        new VerifyUtils(activity).verifyDelay(0);
        settle();
        assertEquals("fb_u7", pageCall("isMicroAppLogin").getJSONObject("data").getString("uname"));
        assertEquals("{\"id_token\":\"id7\",\"uname\":\"fb_u7\"}", PreferencesUtils.getString(activity, "fb_game_info"));

        // An empty id_token counts as expired: the cached Facebook token is cleared and Facebook
        // login starts.
        PreferencesUtils.putString(activity, "fb_game_info", "{\"id_token\":\"\",\"uname\":\"fb_u7\"}");
        new VerifyUtils(activity).verifyDelay(0);
        settle();
        assertEquals("", PreferencesUtils.getString(activity, "fb_token"));
        assertNotNull(nextStarted(activity, FACEBOOK_LOGIN));

        // With no cached uid, the login ends in the login-error toast about the missing fbid.
        cacheFacebookLogin("", "{\"id_token\":\"id7\",\"uname\":\"fb_u7\"}");
        new VerifyUtils(activity).verifyDelay(0);
        settle();
        assertEquals("登录错误 : fbid is required", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedRequestIsALoginError() throws Exception {
        startMain();
        cacheFacebookLogin("u8", "");
        // Nothing is expected to listen on port 1, so the request fails and the toast carries the
        // error.
        Constants.SDK_HOST = "http://127.0.0.1:1";
        openLogin();
        settle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录错误 : "));
    }

    @Test
    public void logOutClearsTheFacebookToken() {
        AccessToken.setCurrentAccessToken(new AccessToken("t", "u", Collections.<String>emptySet()));
        new LoginWithFacebook(null, null, false).logOut();
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void portalAnswersAreReadAsTheLoginExpects() throws Exception {
        JSONObject account = new JSONObject("{\"uid\":\"1\"}");
        assertEquals("1", ParseJsonUtils.getMessage(200, new JSONObject().put("ret", 0).put("msg", account)).getString("uid"));
        // A ret given as the string "0" and a msg given as JSON text read the same as a number and
        // an object.
        assertEquals("1", ParseJsonUtils.getMessage(200, new JSONObject().put("ret", "0").put("msg", account.toString())).getString("uid"));
        JSONObject expired = new JSONObject("{\"ret\":-6,\"msg\":\"token expired\"}");
        assertEquals(-6, ParseJsonUtils.getRet(200, expired));
        // Any ret other than 0 gives no message, whatever msg holds.
        assertNull(ParseJsonUtils.getMessage(200, expired));
        assertNull(ParseJsonUtils.getMessage(200, new JSONObject("{\"ret\":0,\"msg\":\"not an object\"}")));
        assertNull(ParseJsonUtils.getMessage(200, new JSONObject("{\"ret\":0}")));
        assertEquals(-1, ParseJsonUtils.getRet(200, new JSONObject()));
    }

    private LoginActivity openLogin() throws Exception {
        // The page's initsdk.opensdk call starts the login window, and its intent is then run as a
        // real activity.
        js("initsdk", "opensdk");
        Intent intent = nextStarted(activity, LoginActivity.class.getName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** The next activity started whose action or class is the one named; others are passed over. */
    private static Intent nextStarted(Activity activity, String name) {
        ShadowActivity.IntentForResult started;
        // Each call consumes the started intents it passes over, so a skipped intent cannot be
        // found by a later call.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            if (name.equals(intent.getAction())
                    || intent.getComponent() != null && name.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Answers the Facebook login that the activity started, as the Facebook app would. */
    private static void facebookAnswers(Activity activity, Intent result) throws Exception {
        Intent request = nextStarted(activity, FACEBOOK_LOGIN);
        // Delivering RESULT_OK reaches LoginActivity.onActivityResult, which passes the result on
        // to the Facebook login.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        settle();
    }

    private static void cacheFacebookLogin(String uid, String gameInfo) {
        // Written through the application context; because there is one preferences file, the
        // activity sees these values too.
        android.content.Context context = RuntimeEnvironment.getApplication();
        PreferencesUtils.putString(context, "loginMethod", "fb");
        PreferencesUtils.putString(context, "fb_token", "cached");
        PreferencesUtils.putString(context, "uid", uid);
        PreferencesUtils.putString(context, "fb_game_info", gameInfo);
    }
}
