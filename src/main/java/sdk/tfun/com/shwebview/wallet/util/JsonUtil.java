/*
 * Parses a server response into a GoogleBean of download and switch settings and keeps it in a
 * static field that getGoogleBean reads. The static code holds the last parsed ret value. The bean
 * is replaced only when ret is 0 and every read below succeeds, so an empty or failed response
 * leaves the previous bean, or null, in place.
 */
package sdk.tfun.com.shwebview.wallet.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.tfun.com.shwebview.utils.LogUtils;
import sdk.tfun.com.shwebview.wallet.entity.GoogleBean;

/**
 * Json解析工具类
 */
public class JsonUtil {
    public static JsonUtil jsonUtil = null;
    public static GoogleBean googleBean;
    /**
     * Stays -1 until a response with a readable outer object is parsed.
     */
    public static int code = -1;

    public GoogleBean getGoogleBean() {
        return googleBean;
    }

    public void setGoogleBean(GoogleBean googleBean) {
        this.googleBean = googleBean;
    }

    private JsonUtil() {

    }

    public static JsonUtil getIntance() {
        if (jsonUtil == null) {
            jsonUtil = new JsonUtil();
        }
        return jsonUtil;
    }


    public void getJsonBean(String googleBeanStr) {
        try {
            // Null or empty input leaves both code and the stored bean unchanged.
            if (!TextUtils.isEmpty(googleBeanStr)) {
                JSONObject json = new JSONObject(googleBeanStr);
                GoogleBean bean = new GoogleBean();
                // A missing or non-numeric ret counts as -1, and such a switch or game_switch as 0.
                code = json.optInt("ret", -1);
                if (code == 0) {
                    // msg carries nested JSON as a string, e.g.
                    // {"ret":0,"msg":"{\"apk_url\":\"...\"}"}; if msg is missing, the empty string
                    // makes the next line throw, so code stays 0 but no bean is stored.
                    String jsons = json.optString("msg");
                    JSONObject jsonObject = new JSONObject(jsons);
                    LogUtils.logI("getJsonBean:" + jsonObject.toString(), JsonUtil.class);
                    bean.setDownloadurl(jsonObject.optString("apk_url", ""));
                    bean.setName(jsonObject.optString("uname",""));
                    bean.setPackageName(jsonObject.optString("package_name", ""));
                    bean.setTapfunSwitch(jsonObject.optInt("switch"));
                    LogUtils.logI("wallet_package_name:" + jsonObject.optString("wallet_package_name"), JsonUtil.class);
                    bean.setWallet_package_name(jsonObject.optString("wallet_package_name"));
                    bean.setGame_switch(jsonObject.optInt("game_switch"));
                    bean.setGameVersionCode(jsonObject.optInt("game_version_code",0));
                    bean.setGame_url(jsonObject.optString("game_url"));
                    // Reached only after every field is read, replacing any earlier bean.
                    setGoogleBean(bean);
                }
            }
        } catch (JSONException e) {
            // Any JSONException ends parsing here, keeping the earlier bean.
            e.printStackTrace();
        }
    }
}
