/*
 * Base of the Robolectric tests. It starts one PortalServer for the whole run and, before each
 * test, resets the SDK's static state. startMain() builds MainActivity, and settle() runs the main
 * looper until the SDK's HTTP calls stop. js() and pageCall() act as the page: one calls its
 * JavaScript interfaces and the other reads back what the SDK sent to TFsdk.
 */
package sdk.tfun.com.shwebview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import and.pojour.com.shhttp.SHHttpUtils;

import android.os.Looper;
import android.webkit.WebView;

import com.facebook.login.LoginManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import portal.PortalServer;
import sdk.tfun.com.shwebview.utils.Constants;
import sdk.tfun.com.shwebview.wallet.util.JsonUtil;

/**
 * Starts the portal stand-in once, resets the SDK's static state before each test, builds
 * MainActivity as a host would and waits for its requests on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final String PACKAGE = "sdk.tfun.com.shwebview";
    /**
     * The server is static, so every test in the run shares it; each test therefore clears what
     * the one before left in it.
     */
    protected static PortalServer portal;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void resetSdk() throws Exception {
        if (portal == null) {
            portal = new PortalServer(PACKAGE);
        }
        // events collects what the SDK reported, and down lists paths that answer with a failure.
        portal.events.clear();
        portal.down.clear();
        // Points the SDK at the local portal, before the activity is built.
        Constants.SDK_HOST = portal.getAddress();
        Constants.UID = "";
        Constants.UNAME = "";
        Constants.PAY_OPTIONS = "";
        Constants.OPEN_LOGIN_WINDOW = false;
        Constants.COLLECTIONFB = false;
        // Clears the SHSDK singleton by reflection, so that the next MainActivity creates a fresh
        // one. Renaming the field makes every test fail with NoSuchFieldException.
        Field sdk = SHSDK.class.getDeclaredField("sSHSDK");
        sdk.setAccessible(true);
        sdk.set(null, null);
        GPPayInterface.getInstance(null).onDestroy();
        JsonUtil.code = -1;
        JsonUtil.googleBean = null;
        // Without a client, settle() sees nothing in flight until the SDK sets a new one. A
        // request enqueued before that fails with "no OkHttpClient set".
        SHHttpUtils.setOkHttpClient(null);
        LoginManager.getInstance().logOut();
    }

    protected MainActivity startMain() throws InterruptedException {
        // setup() runs create, start and resume, as a host launching the activity would.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /** Runs the main looper until no HTTP call has been in flight for a while. */
    protected static void settle() throws InterruptedException {
        // Ends after five quiet rounds in a row, or after 300 rounds (about 6 s of sleep). A call
        // found in flight resets quiet to 0, so at least five more rounds follow.
        for (int i = 0, quiet = 0; i < 300 && quiet < 5; i++) {
            // Runs the response callbacks that OkHttp threads posted to the main looper since the
            // last round.
            shadowOf(Looper.getMainLooper()).idle();
            OkHttpClient client = SHHttpUtils.getOkHttpClient();
            quiet = client != null && client.dispatcher().runningCallsCount() > 0 ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    protected WebView webView() {
        return activity.findViewById(R.id.xWalkView);
    }

    protected String lastUrl() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    /** The JSON that the SDK last handed to the page's TFsdk.<function>. */
    protected JSONObject pageCall(String function) throws JSONException {
        String url = lastUrl();
        String prefix = "javascript:TFsdk." + function + "(";
        assertTrue(url, url.startsWith(prefix));
        // The argument is a quoted JS string. JSONTokener unquotes it, and the result is parsed as
        // JSON, with the closing parenthesis cut off first. For example,
        // TFsdk.isMicroAppPay("{\"code\":\"0\"}") gives {"code":"0"}.
        return new JSONObject((String) new JSONTokener(url.substring(prefix.length(), url.length() - 1)).nextValue());
    }

    /** Calls a method of a JavaScript interface as the page would. */
    protected Object js(String name, String method, Object... args) throws Exception {
        Object target = shadowOf(webView()).getJavascriptInterface(name);
        // Takes the first public method with that name; overloads are not told apart, so args must
        // fit that one.
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name + "." + method);
    }
}
