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
    public static int code = -1;

    public GoogleBean getGoogleBean() {
        return googleBean;
    }

    /**
     * This writes the static field, so every caller shares one bean.
     */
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


    /**
     * Empty input leaves code and googleBean untouched. code is set from ret before the check, so
     * a nonzero ret updates code but keeps the previous bean.
     */
    public void getJsonBean(String googleBeanStr) {
        try {
            if (!TextUtils.isEmpty(googleBeanStr)) {
                JSONObject json = new JSONObject(googleBeanStr);
                GoogleBean bean = new GoogleBean();
                // ret, switch and game_switch must hold integer text. Otherwise parseInt throws
                // NumberFormatException, which the JSONException catch does not handle.
                code = Integer.parseInt(json.optString("ret"));
                if (code == 0) {
                    // msg holds JSON as a string, so it is parsed a second time.
                    String jsons = json.optString("msg");
                    JSONObject jsonObject = new JSONObject(jsons);
                    LogUtils.logI("getJsonBean:" + jsonObject.toString(), JsonUtil.class);
                    bean.setDownloadurl(jsonObject.optString("apk_url", ""));
                    bean.setName(jsonObject.optString("uname",""));
                    bean.setPackageName(jsonObject.optString("package_name", ""));
                    bean.setTapfunSwitch(Integer.parseInt(jsonObject.optString("switch")));
                    LogUtils.logI("wallet_package_name:" + jsonObject.optString("wallet_package_name"), JsonUtil.class);
                    bean.setWallet_package_name(jsonObject.optString("wallet_package_name"));
                    bean.setGame_switch(Integer.parseInt(jsonObject.optString("game_switch")));
                    bean.setGameVersionCode(jsonObject.optInt("game_version_code",0));
                    bean.setGame_url(jsonObject.optString("game_url"));
                    setGoogleBean(bean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
