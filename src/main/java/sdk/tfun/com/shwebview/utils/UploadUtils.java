/*
 * Sends analytics events three ways. A GET goes to the portal's upload_event.php and its answer is
 * only logged. Facebook app events go through a logger that must be created first. AppsFlyer
 * events carry one key-value pair, plus a method for registrations.
 */
package sdk.tfun.com.shwebview.utils;

import and.pojour.com.shhttp.SHHttpUtils;
import and.pojour.com.shhttp.response.StringResponseListener;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Event tracking: the portal's own event log, Facebook app events and AppsFlyer.
 */
public class UploadUtils {
    private static AppEventsLogger logger;

    public static void uploadTf(final String event) {
        // The game code is fixed in the query; the event and Constants.UID are appended as they
        // are, so the uid is whatever is set when this call runs.
        String url = Constants.SDK_HOST + "/api/upload_event.php?game_code=P0000191&event=" + event
                + "&uid=" + Constants.UID;
        SHHttpUtils.getInstance().get().url(url).enqueue(new StringResponseListener() {
            @Override
            public void onSuccess(int code, String body) {
                LogUtils.logI("上报事件 " + event + " : " + body, UploadUtils.class);
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtils.logW("上报事件失败 " + event + " : " + msg, UploadUtils.class);
            }
        });
    }

    public static void initFacebookLogger(Activity activity) {
        logger = AppEventsLogger.newLogger(activity);
    }

    public static void uploadFacebook(String event) {
        // Until initFacebookLogger has run, events are dropped without notice.
        if (logger != null) {
            logger.logEvent(event);
        }
    }

    public static void uploadAf(Context context, String eventName, String key, String value) {
        Map<String, Object> values = new HashMap<>();
        values.put(key, value);
        AppsFlyerLib.getInstance().trackEvent(context, eventName, values);
    }

    public static void uploadRegister(Activity activity, String key, String value, String eventName, String method) {
        Map<String, Object> values = new HashMap<>();
        values.put(key, value);
        // The same as uploadAf, with af_registration_method added beside the given pair.
        values.put("af_registration_method", method);
        AppsFlyerLib.getInstance().trackEvent(activity, eventName, values);
    }
}
