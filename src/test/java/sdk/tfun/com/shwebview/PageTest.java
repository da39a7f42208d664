/*
 * Robolectric tests of what MainActivity does after the game page loads. Each test calls
 * startMain() to build the activity and wait for its portal requests. It then drives the SDK as
 * the page or the host would: WebChromeClient progress, the page's JavaScript interfaces through
 * js(), the back key, activity results and lifecycle steps. The checks read the SDK's answer to
 * the page through pageCall(), the activities and services it started, the events the portal
 * recorded and the log lines. Static fields changed here, such as Constants.UNAME or COLLECTIONFB,
 * are reset by SdkTestBase before the next test.
 */
package sdk.tfun.com.shwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import sdk.tfun.com.shwebview.service.FloatViewService;
import sdk.tfun.com.shwebview.utils.CommonUtils;
import sdk.tfun.com.shwebview.utils.Constants;
import sdk.tfun.com.shwebview.utils.PreferencesUtils;
import sdk.tfun.com.shwebview.view.SHProgress;
import sdk.tfun.com.shwebview.view.ThirdPayActivity;

/** What the game page and the host do with the SDK once the game is loaded. */
public class PageTest extends SdkTestBase {

    @Test
    public void firstFullLoadHidesTheLoadingScreenOnceAndReportsIt() throws Exception {
        startMain();
        WebChromeClient chrome = shadowOf(webView()).getWebChromeClient();
        View loadingBg = activity.findViewById(R.id.loading_bg);
        // A page progress of 40 shows 70 on the bar, so the bar value is not the raw page
        // progress. The loading background stays visible until the page reaches 100.
        chrome.onProgressChanged(webView(), 40);
        assertEquals(View.VISIBLE, loadingBg.getVisibility());
        assertEquals(70, ((SHProgress) activity.findViewById(R.id.loadingProgressBar)).getProgress());
        chrome.onProgressChanged(webView(), 100);
        // Reporting load_initialize_success to the portal is an HTTP call, so settle() has to let
        // it finish before portal.events is read.
        settle();
        assertEquals(View.GONE, loadingBg.getVisibility());
        // The hadLoading preference marks that a full load has happened; the lifecycle test shows
        // that destroying the activity clears it again.
        assertTrue(PreferencesUtils.getBoolean(activity, "hadLoading"));
        assertTrue(portal.events.contains("load_initialize_success"));
    }

    @Test
    public void deviceInfoCarriesTheAdvertisingAndCustomerIds() throws Exception {
        startMain();
        // getInfo returns JSON as a String, and js() reaches it by reflection just as the page
        // would call it.
        JSONObject info = new JSONObject((String) js("device", "getInfo"));
        String gaid = info.getString("advertising_id");
        assertFalse(gaid.isEmpty());
        assertEquals(Constants.GOOGLE_ADVERTISING_ID, gaid);
        // customer_id is the MD5 of the mac text followed directly by the advertising id, with no
        // separator between them. For example, mac "m" and id "g" hash the string "mg".
        assertEquals(CommonUtils.getMD5(info.getString("mac") + gaid), info.getString("customer_id"));
        assertEquals("1", info.getString("version_code"));
    }

    @Test
    public void thirdPayOpensThePayPageOfTheOrder() throws Exception {
        startMain();
        js("thirdPay", "pay", "A100");
        // pay starts ThirdPayActivity with a plain startActivity, not for a result, and that
        // intent is then used to build the page.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(ThirdPayActivity.class, intent).setup().get();
        // The pay page's WebView has no layout id, so it is found as the first child of the
        // content frame.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The URL joins the portal address, the pay path and the order number that was passed to
        // pay().
        assertEquals(portal.getAddress() + "/api/third_pay.php?order_num=A100", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void shareAnswersThePageWithEachOutcome() throws Exception {
        startMain();
        String options = "{\"href\":\"https://game.example/invite\"}";
        js("fbshare", "share", options);
        // share starts an activity for a result and copies href from the options into an extra.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("https://game.example/invite", request.getStringExtra("href"));
        // receiveResult goes through the activity's onActivityResult into CallbackManager.
        // RESULT_OK together with the post_id extra counts as a success there.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
        JSONObject posted = pageCall("isMicroAppShare");
        assertEquals("0", posted.getString("code"));
        // The answer echoes the original options next to the post id, so the page can match the
        // answer to its request.
        assertEquals("p1", posted.getJSONObject("data").getString("response"));
        assertEquals("https://game.example/invite", posted.getJSONObject("data").getJSONObject("options").getString("href"));

        js("fbshare", "share", options);
        // A cancel with null data matches neither the error rule nor the success rule in
        // CallbackManager, so it becomes onCancel, which the page receives as code 1002.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals("1002", pageCall("isMicroAppShare").getString("code"));

        js("fbshare", "share", options);
        // An "error" extra is checked before the result code, so even RESULT_OK counts as an error
        // here, answered with 1001.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("error", "no network"));
        assertEquals("1001", pageCall("isMicroAppShare").getString("code"));

        // Without an href, share starts nothing, which getNextStartedActivityForResult shows as
        // null.
        js("fbshare", "share", "{\"title\":\"no link\"}");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** On a device without the stock browser: the app that views links opens the page. */
    @Test
    public void facebookPageOpensInTheBrowser() throws Exception {
        startMain();
        // With checkActivities on, startActivity throws unless an activity resolves the intent.
        // That is why the viewer and its VIEW/https filter are registered before the call.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ViewActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        js("fbpage", "open", "https://facebook.example/game");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://facebook.example/game"), intent.getData());
    }

    @Test
    public void collectPointTracksAppsFlyerAndFacebookOnlyWhenThePortalAllows() throws Exception {
        startMain();
        // The base class sets COLLECTIONFB to false before each test, so the true value here comes
        // from the requests made during startMain.
        assertTrue(Constants.COLLECTIONFB);
        js("collect", "point", "Lead");
        // AppsFlyerLib logs each call as "trackEvent <name> <values>". The point "Lead" is
        // therefore sent as af_login with a map of af_login to itself.
        assertTrue(logs("AppsFlyerLib").contains("trackEvent af_login {af_login=af_login}"));
        assertTrue(logs("AppEventsLogger").contains("logEvent fb_mobile_content_view"));

        // With the flag off, AppsFlyer is still tracked but the Facebook event is skipped.
        Constants.COLLECTIONFB = false;
        js("collect", "point", "StartTrial");
        assertTrue(logs("AppsFlyerLib").contains("trackEvent af_tutorial {af_tutorial=af_tutorial}"));
        assertFalse(logs("AppEventsLogger").contains("logEvent fb_mobile_tutorial_completion"));
    }

    @Test
    public void lifecycleReportsBackgroundForegroundAndResetsLoading() throws Exception {
        startMain();
        // The preference is set first, so that clearing it on destroy can be observed.
        PreferencesUtils.putBoolean(activity, "hadLoading", true);
        // pause and stop send app_enterBackground over HTTP, and settle() waits for that request.
        controller.pause().stop();
        settle();
        assertTrue(portal.events.contains("app_enterBackground"));
        controller.restart().resume();
        settle();
        assertTrue(portal.events.contains("app_enterForeground"));
        controller.pause().stop().destroy();
        assertFalse(PreferencesUtils.getBoolean(activity, "hadLoading"));
    }

    @Test
    public void exitDialogCancelsOrEndsTheGame() throws Exception {
        startMain();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        float density = activity.getResources().getDisplayMetrics().density;
        // The dialog is 300 dp wide, converted to pixels with rounding. At density 1.5 this is
        // (int)(450 + 0.5) = 450.
        assertEquals((int) (300 * density + 0.5f), dialog.getWindow().getAttributes().width);
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        // Pressing "no" only closes the dialog and leaves the process alive.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog = ShadowDialog.getLatestDialog();
        // Pressing "yes" reports app_terminate and kills the process. settle() lets the terminate
        // request reach the portal first.
        dialog.findViewById(R.id.btn_yes).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertTrue(portal.events.contains("app_terminate"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** The float view that a login starts. */
    @Test
    public void floatViewShowsTheLoggedInAccount() throws Exception {
        startMain();
        // UNAME is set before the service is created, because the popup shows this name.
        Constants.UNAME = "fb_float";
        SHSDK.createFloatViewService();
        settle();
        assertEquals(FloatViewService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's whole content view is one TextView that holds the account name.
        TextView account = (TextView) popup.getContentView();
        assertEquals("fb_float", account.getText().toString());
    }

    /**
     * Collects the message texts that were logged under the tag, so tests can check them with
     * contains().
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
