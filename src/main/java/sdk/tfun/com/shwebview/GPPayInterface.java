/*
 * Hands the page's pay call to a separate wallet app and reports the outcome through the shared
 * Google pay callback. pay stores the order JSON, finds the wallet package in the parsed wallet
 * config and starts the wallet for a result. The host activity must pass its activity results to
 * onActivityResult, or no outcome is ever reported. One instance is kept per live activity.
 */
package sdk.tfun.com.shwebview;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import sdk.tfun.com.shwebview.utils.CallbackUtil;
import sdk.tfun.com.shwebview.utils.Constants;
import sdk.tfun.com.shwebview.utils.LogUtils;
import sdk.tfun.com.shwebview.wallet.entity.GoogleBean;
import sdk.tfun.com.shwebview.wallet.util.APKinfoUtil;
import sdk.tfun.com.shwebview.wallet.util.JsonUtil;

/**
 * The page's "sdk" interface: pay through the wallet app, which answers with an activity result.
 */
public class GPPayInterface {
    /**
     * Ties the wallet's answer back to pay; onActivityResult ignores any other request code.
     */
    public static final int PAY_REQUEST_CODE = 10001;
    private static GPPayInterface instance;
    private final Activity activity;

    private GPPayInterface(Activity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the held instance unless its activity is finishing or destroyed; in that case the
     * given activity gets a new instance.
     */
    public static synchronized GPPayInterface getInstance(Activity activity) {
        if (instance == null || instance.activity.isFinishing() || instance.activity.isDestroyed()) {
            instance = new GPPayInterface(activity);
        }
        return instance;
    }

    @JavascriptInterface
    public void pay(String json) {
        LogUtils.logI("支付 : " + json, GPPayInterface.class);
        // parsePaySuccessResult reads this to echo the order options back to the page.
        Constants.PAY_OPTIONS = json;
        GoogleBean bean = JsonUtil.getIntance().getGoogleBean();
        String walletPackage = bean == null ? null : bean.getWallet_package_name();
        if (!APKinfoUtil.getIntance().isPkgInstalled(activity, walletPackage)) {
            CallbackUtil.getGooglePayCallback().onPayFail("Google wallet is not installed");
            return;
        }
        // The action is the wallet package plus ".PAY", so package p gives action p.PAY;
        // setPackage limits resolution to that app.
        Intent intent = new Intent(walletPackage + ".PAY");
        intent.setPackage(walletPackage);
        intent.putExtra("pay", json);
        intent.putExtra("account", Constants.UNAME);
        activity.startActivityForResult(intent, PAY_REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PAY_REQUEST_CODE) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            CallbackUtil.getGooglePayCallback().onPaySuccess();
        } else {
            // A non-OK result with no msg extra, such as a back-out that sends no data, is
            // reported as "cancelled".
            String msg = data == null ? null : data.getStringExtra("msg");
            CallbackUtil.getGooglePayCallback().onPayFail(msg == null ? "cancelled" : msg);
        }
    }

    public void onDestroy() {
        instance = null;
    }
}
