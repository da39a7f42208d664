/*
 * Requests the wallet config for this app's package and user from the portal, then reports to
 * GoogleWalletInitCallBack. It reports success when the parsed status is 0 and failure with a
 * message otherwise. The request is asynchronous, and the callback runs from the HTTP library's
 * response listener.
 */
package sdk.tfun.com.shwebview.wallet;

import and.pojour.com.shhttp.SHHttpUtils;
import and.pojour.com.shhttp.response.StringResponseListener;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.tfun.com.shwebview.utils.Constants;
import sdk.tfun.com.shwebview.utils.LogUtils;
import sdk.tfun.com.shwebview.wallet.callback.GoogleWalletInitCallBack;
import sdk.tfun.com.shwebview.wallet.util.JsonUtil;

/**
 * Fetches the wallet config from the portal before the game starts.
 */
public class TapfunsPlatform {
    private static TapfunsPlatform platform;

    private TapfunsPlatform() {
    }

    public static TapfunsPlatform getIntance() {
        if (platform == null) {
            platform = new TapfunsPlatform();
        }
        return platform;
    }

    public void tapfunsInitGoogleBill(Activity activity, String username, final GoogleWalletInitCallBack callBack) {
        // The game code is fixed; the package name and username are appended as given.
        String url = Constants.SDK_HOST + "/api/google_wallet.php?game_code=P0000191&package_name="
                + activity.getPackageName() + "&uname=" + username;
        LogUtils.logW("获取钱包配置 : " + url, TapfunsPlatform.class);
        SHHttpUtils.getInstance().get().url(url).enqueue(new StringResponseListener() {
            @Override
            public void onSuccess(int code, String body) {
                JsonUtil.getIntance().getJsonBean(body);
                // JsonUtil.code is read only after getJsonBean has parsed this body, so the order
                // of these two lines matters.
                if (JsonUtil.code == 0) {
                    callBack.initSuccess();
                } else {
                    try {
                        // The failure text is the body's msg, or "" if it has none, or the whole
                        // body when the body is not JSON.
                        callBack.initFail(new JSONObject(body).optString("msg"));
                    } catch (JSONException e) {
                        callBack.initFail(body);
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                callBack.initFail(msg);
            }
        });
    }
}
