/*
 * Hosts a web game in a full-screen WebView on the host activity and links the page to native
 * login, payment, sharing, device info and event tracking. initWebView sets up the screen, then
 * starts a chain: advertising-id lookup, HTTP client setup, billing init, and on billing success
 * the game URL request, share setup and login/pay callback registration. The page calls native
 * code through named JavaScript interfaces, and native results go back by loading javascript: URLs
 * that call TFsdk functions. One shared instance and the host activity live in static fields, and
 * the host forwards its lifecycle and activity results through the sdkOn methods.
 */
package sdk.tfun.com.shwebview;

import and.pojour.com.shhttp.SHHttpUtils;
import and.pojour.com.shhttp.response.JsonResponseListener;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.tfun.com.shwebview.login.LoginCallback;
import sdk.tfun.com.shwebview.login.LoginResult;
import sdk.tfun.com.shwebview.service.FloatViewService;
import sdk.tfun.com.shwebview.utils.CallbackUtil;
import sdk.tfun.com.shwebview.utils.CommonUtils;
import sdk.tfun.com.shwebview.utils.Constants;
import sdk.tfun.com.shwebview.utils.GooglePayCallback;
import sdk.tfun.com.shwebview.utils.LogUtils;
import sdk.tfun.com.shwebview.utils.ParseJsonUtils;
import sdk.tfun.com.shwebview.utils.PreferencesUtils;
import sdk.tfun.com.shwebview.utils.ToastUtils;
import sdk.tfun.com.shwebview.utils.UploadUtils;
import sdk.tfun.com.shwebview.utils.VerifyUtils;
import sdk.tfun.com.shwebview.view.ExitGameDialog;
import sdk.tfun.com.shwebview.view.LoginActivity;
import sdk.tfun.com.shwebview.view.SHProgress;
import sdk.tfun.com.shwebview.view.ThirdPayActivity;
import sdk.tfun.com.shwebview.wallet.TapfunsPlatform;
import sdk.tfun.com.shwebview.wallet.callback.GoogleWalletInitCallBack;

public class SHSDK {

    /**
     * Host activity every method works on; it is assigned only when getInstance creates a new
     * instance, so it must be called before anything else here.
     */
    private static Activity sActivity;
    private WebView mWebView;
    private ExitGameDialog dialog;
    /**
     * Shared instance; replaced only when none exists or the held activity is finishing or
     * destroyed.
     */
    private static SHSDK sSHSDK;
    private RelativeLayout mLoadingBg;
    private SHProgress mPageLoadingProgressBar;
    /**
     * Set only by parseJson, once the server returns a non-empty game_url.
     */
    private String gameUrl;
    private ShareDialog shareDialog;
    /**
     * Created with shareDialog in initFbShare, only after billing init succeeds;
     * sdkOnActivityResult checks it for null because results can arrive before then.
     */
    private CallbackManager callbackManager;


    /**
     * On the first call the null test short-circuits, so sActivity is never read while unset.
     * While the held activity is alive, a later call returns the existing instance and ignores the
     * activity passed in.
     */
    public static SHSDK getInstance(Activity activity) {
        synchronized (SHSDK.class) {
            // a recreated host activity gets an SDK of its own, not one bound to the old screen
            if (null == sSHSDK || sActivity.isFinishing() || sActivity.isDestroyed()) {
                sSHSDK = new SHSDK();
                sActivity = activity;
            }
        }
        return sSHSDK;
    }

    /**
     * Must run before the host sets its own content view, because requestWindowFeature is only
     * accepted before content is added.
     */
    public void initWebView() {
        sActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        sActivity.setContentView(R.layout.activity_main);

        sActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Runs first because the loading background, progress bar and WebView settings below all
        // use the views it looks up.
        initViewsAndDatas();
        initPermission();
        initLoadingBg();
        initLoadingProgressBar();
        initSettingWebView();
        initJavaScriptInterface();
        // Runs last because it starts the async chain that loads the game, and the WebView clients
        // and bridges must already be in place.
        initDeviceInfo();
    }

    /**
     * Reached from both branches of initDeviceInfo, after initOkHttp, so the upload here and the
     * game URL request carry the device-info header. The username comes from preferences and may
     * be absent.
     */
    private void initGoogleWallet() {

        UploadUtils.uploadTf("app_becomeActive");

        String username = PreferencesUtils.getString(sActivity, "username");
        TapfunsPlatform.getIntance().tapfunsInitGoogleBill(sActivity, username, new GoogleWalletInitCallBack() {
            @Override
            public void initSuccess() {
                // Only this success path loads the game, sets up sharing and registers the login
                // and pay callbacks; on failure the user sees a toast and the page stays empty.
                getGameUrl();
                initFbShare();
                initListener();
            }

            @Override
            public void initFail(String errorStr) {
                ToastUtils.showRToast(sActivity, errorStr);
            }
        });
    }

    private void initFbShare() {
        // Share callbacks fire only if this manager is given activity results, which
        // sdkOnActivityResult forwards.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(sActivity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                JSONObject json;
                try {
                    ToastUtils.showToast(sActivity, "fb分享成功 : " + result.getPostId());
                    LogUtils.logI("fb分享成功 : " + result.toString(), SHSDK.class);
                    // Options were saved by the fbshare bridge just before the dialog opened; if
                    // they don't parse as a JSON object, the catch below runs and the page gets no
                    // share callback.
                    String options = PreferencesUtils.getString(sActivity, Constants.FB_SHARE_OPTIONS);

                    // Builds, for example,
                    // {"code":"0","data":{"response":"<postId>","options":{...},"msg":"Posting
                    // completed"}} for TFsdk.isMicroAppShare.
                    json = new JSONObject();
                    JSONObject data = new JSONObject();
                    JSONObject optionsJson = new JSONObject(options);
                    data.put("response", result.getPostId());
                    data.put("options", optionsJson);
                    data.put("msg", "Posting completed");

                    json.put("code", "0");
                    json.put("data", data);
                    ToastUtils.showToast(sActivity, "fb分享成功,传给后台数据 : " + json.toString());
                    LogUtils.logI("fb分享成功,传给后台数据 : " + json.toString(), SHSDK.class);
                    // pass the payload as a properly escaped JS string literal
                    mWebView.loadUrl("javascript:TFsdk.isMicroAppShare(" + JSONObject.quote(json.toString()) + ")", null);

                } catch (JSONException e) {
                    // The page is not told about this case; the failure is only shown and logged.
                    ToastUtils.showToast(sActivity, "fb分享成功出现异常 : " + result.getPostId());
                    LogUtils.logI("fb分享成功出现异常 : " + result.getPostId(), SHSDK.class);
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancel() {
                ToastUtils.showToast(sActivity, "fb取消分享");
                LogUtils.logI("fb取消分享 ", SHSDK.class);
                JSONObject json;
                try {
                    // Sends {"code":"1002","error":{"msg":"oncancle","req":"onShare"}} so the page
                    // can tell a cancel from an error.
                    json = new JSONObject();
                    JSONObject error = new JSONObject();
                    error.put("msg", "oncancle");
                    error.put("req", "onShare");

                    json.put("code", "1002");
                    json.put("error", error);

                    mWebView.loadUrl("javascript:TFsdk.isMicroAppShare(" + JSONObject.quote(json.toString()) + ")", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(FacebookException error) {
                ToastUtils.showToast(sActivity, "fb分享错误 : " + error.toString());
                LogUtils.logI("fb分享错误 : " + error.toString(), SHSDK.class);
                JSONObject json;
                try {
                    // Error payload uses code "1001" and carries the exception text as msg.
                    json = new JSONObject();
                    JSONObject errorJson = new JSONObject();
                    errorJson.put("msg", error.toString());
                    errorJson.put("req", "onShare");

                    json.put("code", "1001");
                    json.put("error", errorJson);

                    mWebView.loadUrl("javascript:TFsdk.isMicroAppShare(" + JSONObject.quote(json.toString()) + ")", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The MAC is read at once and the advertising id arrives later through the listener. Both
     * branches call initOkHttp and then initGoogleWallet, so the chain goes on either way. Without
     * an id, an empty string is used and no customer user id is passed to AppsFlyer.
     */
    private void initDeviceInfo() {

        final String mac = CommonUtils.getLocalMacAddress(sActivity);
        CommonUtils.getGoogleAdvertisingId(sActivity, new CommonUtils.GetGAIDListener() {
            @Override
            public void onSuccess(String google_advertising_id) {

                // Kept globally so other code can read the advertising id.
                Constants.GOOGLE_ADVERTISING_ID = google_advertising_id;

                String customerId = CommonUtils.getCustomerId(mac, google_advertising_id);
                AppsFlyerLib.getInstance().setCustomerUserId(customerId);

                initOkHttp(mac, google_advertising_id, customerId);
                initGoogleWallet();
            }

            @Override
            public void onFail() {
                // Cleared so other code reads an empty id rather than a stale one.
                Constants.GOOGLE_ADVERTISING_ID = "";

                String customerId = CommonUtils.getCustomerId(mac, "");
                initOkHttp(mac, "", customerId);
                initGoogleWallet();
            }
        });

    }

    /**
     * 初始化okhttp
     */
    public void initOkHttp(final String mac, String google_advertising_id, String customerId) {
        // Sets 10-second connect, write and read timeouts and builds the device-info JSON once.
        // The JSON goes both to Constants.DEVICE_INFO for the device bridge and into a header on
        // every request. Example:
        // {"device_id":"abc","mac":"…","advertising_id":"abc","customer_id":"…","version_code":"12"};
        // device_id and advertising_id always hold the same value.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

        httpClientBuilder.connectTimeout(10000, TimeUnit.MILLISECONDS);
        httpClientBuilder.writeTimeout(10000, TimeUnit.MILLISECONDS);
        httpClientBuilder.readTimeout(10000, TimeUnit.MILLISECONDS);

        final StringBuilder devicesInfo = new StringBuilder();
        JSONObject json = new JSONObject();
        try {
            json.put("device_id", google_advertising_id);
            json.put("mac", mac);
            json.put("advertising_id", google_advertising_id);
            json.put("customer_id", customerId);
            json.put("version_code", String.valueOf(CommonUtils.getLocalVersion(sActivity)));

            // Appended only after all puts succeed, so a JSONException leaves the builder empty.
            devicesInfo.append(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            devicesInfo.append("");
        } finally {
            // Runs on both paths, so DEVICE_INFO becomes the JSON text, or an empty string after a
            // failure.
            Constants.DEVICE_INFO = devicesInfo.toString();
        }

        // Adds the header to each outgoing request; the builder is not changed after this point,
        // so every request carries the same text. addHeader appends rather than replacing an
        // existing header.
        httpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder()
                        .addHeader("device-info", devicesInfo.toString());
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        // The lifecycle methods below test getOkHttpClient before uploading, so they skip their
        // events until this call has run.
        SHHttpUtils.setOkHttpClient(httpClientBuilder.build());
    }

    /**
     * Runtime permission requests apply only from Android 6.0 on; the request is delayed 500 ms
     * and made from the Timer's thread.
     */
    private void initPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Timer timer = new Timer();
            PermissonTask task = new PermissonTask(sActivity);
            timer.schedule(task, 500);
        }
    }

    /**
     * Registers the login and pay callbacks. Results are posted to the UI thread because a WebView
     * must be called on the thread that created it. Login failure and error only show a toast and
     * are not passed to the page.
     */
    private void initListener() {
        CallbackUtil.setLoginCallback(new LoginCallback() {
            @Override
            public void onLoginSuccess(int code, LoginResult loginResult) {
                ToastUtils.showToast(sActivity, "登录成功 : " + loginResult);
                LogUtils.logI("登录成功 : " + loginResult, SHSDK.class);
                // Clears the flag the initsdk bridge set when it opened the login screen.
                Constants.OPEN_LOGIN_WINDOW = false;
                final String result = ParseJsonUtils.parseLoginResult(loginResult);
                LogUtils.logI("将结果传递给游戏端 : " + result, SHSDK.class);

                sActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:TFsdk.isMicroAppLogin(" + JSONObject.quote(result) + ")", null);
                        LogUtils.logI("传递完成", SHSDK.class);
                    }
                });

            }

            @Override
            public void onLoginFailed(int code, String msg) {
                ToastUtils.showToast(sActivity, "登录失败 : " + msg);
                LogUtils.logI("登录失败 : " + msg, SHSDK.class);
            }

            @Override
            public void onLoginError(String msg) {
                ToastUtils.showToast(sActivity, "登录错误 : " + msg);
                LogUtils.logI("登录失败 : " + msg, SHSDK.class);
            }
        });

        // Success and failure both call TFsdk.isMicroAppPay; the page tells them apart only by the
        // JSON that ParseJsonUtils builds.
        CallbackUtil.setGooglePayCallback(new GooglePayCallback() {
            @Override
            public void onPaySuccess() {
                final String result = ParseJsonUtils.parsePaySuccessResult();
                LogUtils.logI("充值成功，将数据回调给游戏端: " + result, SHSDK.class);
                ToastUtils.showToast(sActivity, "充值成功，将数据回调给游戏端: " + result);

                sActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:TFsdk.isMicroAppPay(" + JSONObject.quote(result) + ")", null);
                        LogUtils.logI("传递完成", SHSDK.class);
                    }
                });
            }

            @Override
            public void onPayFail(String msg) {
                final String result = ParseJsonUtils.parsePayFailResult(msg);
                LogUtils.logI("充值失败，将数据回调给游戏端: " + result, SHSDK.class);
                ToastUtils.showToast(sActivity, "充值失败，将数据回调给游戏端: " + result);

                sActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:TFsdk.isMicroAppPay(" + JSONObject.quote(result) + ")", null);
                        LogUtils.logI("传递完成", SHSDK.class);
                    }
                });
            }
        });
    }


    /**
     * Looks up the WebView and loading background in the layout set by initWebView, which must
     * already be the content view.
     */
    private void initViewsAndDatas() {
        this.mWebView = sActivity.findViewById(R.id.xWalkView);
        this.mLoadingBg = sActivity.findViewById(R.id.loading_bg);

        UploadUtils.initFacebookLogger(sActivity);
    }

    /**
     * hadLoading is false until a page first reaches 100% in this run, and is reset in
     * sdkOnDestroy and on exit, so the background shows on every fresh launch.
     */
    private void initLoadingBg() {
        boolean hadLoading = PreferencesUtils.getBoolean(sActivity, "hadLoading");
        if (!hadLoading) {
            this.mLoadingBg.setVisibility(View.VISIBLE);
            LogUtils.logI("初始化背景图", SHSDK.class);
        }
    }

    /**
     * 获取游戏的地址
     */
    private void getGameUrl() {
        // The game code is fixed. sign is the MD5 of the literal prefix, game code and package
        // name, so the server can check the pair.
        String game_code = "P0000191";
        String package_name = sActivity.getPackageName();
        String sign_str = "YOUR_SIGN_SALT" + game_code + package_name;
        sign_str = CommonUtils.getMD5(sign_str);

        // Produces, e.g.,
        // SDK_HOST/api/mini_games.php?game_code=P0000191&package_name=<pkg>&sys_type=android&sign=<md5>.
        String url = Constants.SDK_HOST + "/api/mini_games.php?game_code=" + game_code + "&package_name=" + package_name
                + "&sys_type=android&sign=" + sign_str;
        LogUtils.logW("获取小游戏的地址 : " + url, SHSDK.class);


        SHHttpUtils.getInstance().get().url(url).enqueue(new JsonResponseListener() {
            @Override
            public void onSuccess(int code, JSONObject jsonObject, JSONArray jsonArray) {
                // A response with no JSON object is ignored, so the game never loads and no
                // message is shown.
                if (jsonObject != null) {
                    parseJson(jsonObject);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.showRToast(sActivity, msg);
            }
        });
    }

    /**
     * Expects {"ret":"0","msg":"<json string>"}, where msg itself holds game_url and collection. A
     * missing key throws JSONException, which is caught and logged. If game_url loads but
     * collection is missing, the page still loads and COLLECTIONFB stays unchanged.
     */
    private void parseJson(JSONObject json) {
        try {
            LogUtils.logI("获取游戏地址的结果 : " + json, SHSDK.class);
            if (json.getString("ret").equals("0")) {
                String msg = json.getString("msg");
                JSONObject msgJson = new JSONObject(msg);
                // An empty game_url leaves the WebView unloaded while still allowing the
                // collection check.
                if (!msgJson.getString("game_url").equals("")) {
                    gameUrl = msgJson.getString("game_url");
                    LogUtils.logI("游戏链接 : " + gameUrl, SHSDK.class);
                    UploadUtils.uploadTf("load_initialize");
                    mWebView.loadUrl(gameUrl);
                }
                // COLLECTIONFB gates every Facebook event upload in the collect bridge.
                if("SUCCESS".equals(msgJson.getString("collection"))){
                    Constants.COLLECTIONFB = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.logI("获取游戏地址的结果 : " + json, SHSDK.class);
        }
    }


    /**
     * Scale is 0 to 100 and starts at 10; onProgressChanged later maps page progress into 50 to
     * 100.
     */
    private void initLoadingProgressBar() {

        mPageLoadingProgressBar = sActivity.findViewById(R.id.loadingProgressBar);
        mPageLoadingProgressBar.setMax(100);
        mPageLoadingProgressBar
                .setProgressDrawable(sActivity.getResources().getDrawable(R.drawable.color_progressbar));
        mPageLoadingProgressBar.setProgress(10);

    }

    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("deprecation")
    private void initSettingWebView() {
        LogUtils.logI("执行到这里3", SHSDK.class);

        // JavaScript, DOM storage and database support are turned on because the game runs as a
        // web page and the bridges below are called from its scripts.
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setUseWideViewPort(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setDatabaseEnabled(true);
        // 支持第三方cookie
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // only a debuggable build lets the page and its bridges be inspected
            WebView.setWebContentsDebuggingEnabled((sActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        // Cached resources are used whenever present, even if stale; the network is used only on a
        // cache miss.
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // This onReceivedError overload is called only from Android 6.0 on, and it fires for
        // subresources too, so any failed request is reported as a load failure.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                UploadUtils.uploadTf("load_initialize_failure");
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgressInPercent) {
                super.onProgressChanged(view, newProgressInPercent);
                boolean hadLoading = PreferencesUtils.getBoolean(sActivity, "hadLoading");
                if (newProgressInPercent < 100) {
                    if (!hadLoading) {
                        mLoadingBg.setVisibility(View.VISIBLE);
                        mPageLoadingProgressBar.setProgress(newProgressInPercent / 2 + 50);
                    } else {
                        mLoadingBg.setVisibility(View.GONE);
                    }
                } else {
                    // Only the first completed load of this run sets the flag, starts the delayed
                    // verify and reports success; later loads just hide the background.
                    if (!hadLoading) {
                        //修改启动标志
                        PreferencesUtils.putBoolean(sActivity, "hadLoading", true);
                        LogUtils.logI("启动加载结束,修改 HADLOADING 为true", SHSDK.class);
                        new VerifyUtils(sActivity).verifyDelay(2000);
                        UploadUtils.uploadTf("load_initialize_success");
                    }
                    mLoadingBg.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 初始化JavaScriptInterfaces
     */
    private void initJavaScriptInterface() {
        // Each object is exposed under the given name to page scripts, and calls arrive on a
        // WebView background thread, not the UI thread.
        mWebView.addJavascriptInterface(GPPayInterface.getInstance(sActivity), "sdk");
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void pay(String sdkOrderNo) {
                ToastUtils.showToast(sActivity, "即将打开第三方支付页面 : " + sdkOrderNo);
                LogUtils.logI("即将打开第三方支付页面 : " + sdkOrderNo, SHSDK.class);
                // Opens the third-party pay screen with the page's order number under the key
                // order_num.
                Intent intent = new Intent(sActivity, ThirdPayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("order_num", sdkOrderNo);
                intent.putExtras(bundle);
                sActivity.startActivity(intent);
            }
        }, "thirdPay");
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void opensdk() {
                ToastUtils.showToast(sActivity, "即将打开登录界面 initsdk");
                // Stays true until a login succeeds, when the login callback clears it.
                Constants.OPEN_LOGIN_WINDOW = true;
                Intent intent = new Intent(sActivity, LoginActivity.class);
                sActivity.startActivity(intent);
            }
        }, "initsdk");
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String getInfo() {
                LogUtils.logI("获取设备信息 : " + Constants.DEVICE_INFO, SHSDK.class);
                // Returns whatever initOkHttp stored; before that runs, it returns the field's
                // initial value.
                return Constants.DEVICE_INFO;
            }
        }, "device");
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void share(String json) {
                ToastUtils.showToast(sActivity, "fb分享 : " + json);
                LogUtils.logI("fb分享信息 : " + json, SHSDK.class);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Saved before reading href so the share success callback can echo the
                    // options; a missing href throws and the share is skipped, with nothing sent
                    // back to the page.
                    PreferencesUtils.putString(sActivity, Constants.FB_SHARE_OPTIONS, jsonObject.toString());
                    String href = jsonObject.getString("href");
                    // If the dialog cannot show link content, nothing is shown and the page gets
                    // no callback.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(href))
                                .build();
                        shareDialog.show(linkContent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "fbshare");
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void open(String url) {
                LogUtils.logI("去FB主页 ", SHSDK.class);
                ToastUtils.showToast(sActivity, "去FB主页");
                // Targets the stock browser first; FLAG_ACTIVITY_NEW_TASK lets the link open as
                // its own task.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName("com.android.browser",
                        "com.android.browser.BrowserActivity");
                try {
                    sActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no stock browser on this device: any app that views the link opens it
                    intent.setComponent(null);
                    sActivity.startActivity(intent);
                }
            }
        }, "fbpage");
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void point(String point) {

                ToastUtils.showToast(sActivity, "打点 : " + point);

                if ("Loading_completed".equals(point)) {
                    UploadUtils.uploadAf(sActivity, "af_complete_loading", "af_complete_loading", "af_complete_loading");
                    if(Constants.COLLECTIONFB){
                        UploadUtils.uploadFacebook("Loading_completed");
                    }
                } else if ("Lead".equals(point)) {
                    UploadUtils.uploadAf(sActivity, "af_login", "af_login", "af_login");
                    if(Constants.COLLECTIONFB){
                        UploadUtils.uploadFacebook("fb_mobile_content_view");
                    }
                } else if ("StartTrial".equals(point)) {
                    UploadUtils.uploadAf(sActivity, "af_tutorial", "af_tutorial", "af_tutorial");
                    if(Constants.COLLECTIONFB){
                        UploadUtils.uploadFacebook("fb_mobile_tutorial_completion");
                    }
                } else if ("ViewContent".equals(point)) {
                    UploadUtils.uploadAf(sActivity, "af_firstday_level", "af_firstday_level", "af_firstday_level");
                    if(Constants.COLLECTIONFB){
                        UploadUtils.uploadFacebook("fb_mobile_level_achieved");
                    }
                } else if ("InitiateCheckout".equals(point)) {
                    UploadUtils.uploadAf(sActivity, "af_view_iap", "af_view_iap", "af_view_iap");
                    if(Constants.COLLECTIONFB){
                        UploadUtils.uploadFacebook("fb_mobile_initiated_checkout");
                    }
                } else if ("AddToCart".equals(point)) {
                    UploadUtils.uploadAf(sActivity, "af_2nd_retention", "af_2nd_retention", "af_2nd_retention");
                    if(Constants.COLLECTIONFB){
                        UploadUtils.uploadFacebook("fb_mobile_add_to_cart");
                    }
                } else if ("Subscribe".equals(point)) {
                    UploadUtils.uploadAf(sActivity, "af_3rd_retention", "af_3rd_retention", "af_3rd_retention");
                    if(Constants.COLLECTIONFB){
                        UploadUtils.uploadFacebook("fb_mobile_achievement_unlocked");
                    }
                } else if ("Schedule".equals(point)) {
                    UploadUtils.uploadAf(sActivity, "af_share", "af_share", "af_share");
                    if(Constants.COLLECTIONFB){
                        UploadUtils.uploadFacebook("fb_mobile_rate");
                    }
                } else if ("CustomizeProduct".equals(point)) {
                    UploadUtils.uploadAf(sActivity, "af_firstday_purchase", "af_firstday_purchase", "af_firstday_purchase");
                    if(Constants.COLLECTIONFB){
                        UploadUtils.uploadFacebook("fb_mobile_spent_credits");
                    }
                } else if ("Contact".equals(point)) {
                    UploadUtils.uploadAf(sActivity, "af_join_guild", "af_join_guild", "af_join_guild");
                    if(Constants.COLLECTIONFB){
                        UploadUtils.uploadFacebook("fb_mobile_add_to_wishlist");
                    }
                } else if ("Search".equals(point)) {
                    UploadUtils.uploadAf(sActivity, "af_speciallevel_2", "af_speciallevel_2", "af_speciallevel_2");
                    if(Constants.COLLECTIONFB){
                        UploadUtils.uploadFacebook("fb_mobile_search");
                    }
                }
            }
        }, "collect");
    }

    /**
     * Static so it can be called without an instance, but it needs sActivity to be set. The work
     * is posted to the UI thread so callers on any thread can use it; the service starts before
     * the popup manager is set up.
     */
    public static void createFloatViewService() {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(sActivity, FloatViewService.class);
                sActivity.startService(intent);
                FloatViewService.initPopupWindowManager(sActivity);
            }
        });

    }


    /**
     * Empty hook kept so the host can forward onPause.
     */
    public void sdkOnPause() {
    }

    /**
     * Skipped until initOkHttp has set the client, so early stops send no event.
     */
    public void sdkOnStop() {
        if (SHHttpUtils.getOkHttpClient() != null) {
            UploadUtils.uploadTf("app_enterBackground");
        }
    }

    public void sdkOnResume() {
        if (SHHttpUtils.getOkHttpClient() != null) {
            UploadUtils.uploadTf("app_enterForeground");
        }
    }

    /**
     * Empty hook kept so the host can forward onNewIntent.
     */
    public void sdkOnNewIntent(Intent intent) {

    }

    /**
     * Resetting the flag makes the next launch show the loading background again.
     */
    public void sdkOnDestroy() {
        PreferencesUtils.putBoolean(sActivity, "hadLoading", false);
        LogUtils.logI("OnDestroy,修改 HADLOADING 为false", SHSDK.class);
    }

    /**
     * Every result goes first to the pay interface, then to the share callback manager once
     * sharing has been set up.
     */
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logI("sdkOnActivityResult,SHSDK的sdkOnActivityResult", SHSDK.class);
        GPPayInterface.getInstance(sActivity).onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * The dialog is kept in a field because both click listeners dismiss it; it is assigned before
     * show, so it is set by the time a click happens.
     */
    public void showExitDialog() {
        ExitGameDialog.Builder builder = new ExitGameDialog.Builder(sActivity);
        dialog = builder.view(R.layout.dialog_exitgame_protrait)
                .widthdp(300)
                .heightdp(200)
                .style(R.style.exit_dialog)
                .addViewOnclick(R.id.btn_yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.logI("sdk exitGame", SHSDK.class);
                        dialog.dismiss();
                        // Resets the flag, releases pay resources and sends the terminate event
                        // before killing the process, because onDestroy and sdkOnDestroy may not
                        // run after killProcess.
                        PreferencesUtils.putBoolean(sActivity, "hadLoading", false);

                        GPPayInterface.getInstance(sActivity).onDestroy();
                        LogUtils.logI("强制退出,修改 HADLOADING 为false", SHSDK.class);
                        if (SHHttpUtils.getOkHttpClient() != null) {
                            UploadUtils.uploadTf("app_terminate");
                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                })
                .addViewOnclick(R.id.btn_no, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.logI("sdk exitGame cancle", SHSDK.class);
                        dialog.dismiss();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * Runs on the Timer's thread. If either permission is denied, both are requested together with
     * request code 0, and the break keeps it to one request.
     */
    class PermissonTask extends TimerTask {
        Activity acivity_instance;

        public PermissonTask(Activity activity) {
            acivity_instance = activity;
        }

        @Override
        public void run() {
            String[] permission_string = {Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            for (String permission : permission_string) {
                if (ContextCompat.checkSelfPermission(acivity_instance, permission) == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(acivity_instance, permission_string, 0);
                    break;
                }
            }
        }
    }
}
