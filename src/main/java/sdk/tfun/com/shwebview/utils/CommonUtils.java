/*
 * Device and app helpers: the Wi-Fi MAC address, the Google advertising id, an MD5 customer id
 * built from both, the app's version code and the Android release. The MAC and version lookups
 * return fallbacks instead of throwing, and the advertising id is handed to a listener, not
 * returned.
 */
package sdk.tfun.com.shwebview.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtils {

    public interface GetGAIDListener {
        void onSuccess(String id);

        void onFail();
    }

    /**
     * Returns "" when there is no Wi-Fi service, no connection info or no MAC.
     */
    public static String getLocalMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        if (info == null || info.getMacAddress() == null) {
            return "";
        }
        return info.getMacAddress();
    }

    /**
     * The id is read on a background thread; the listener is called on the main looper.
     */
    public static void getGoogleAdvertisingId(final Context context, final GetGAIDListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from this lookup is caught below and becomes onFail, so each
                    // call posts one listener method.
                    final String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(id);
                        }
                    });
                } catch (Exception e) {
                    LogUtils.logE("获取GAID失败 : " + e, CommonUtils.class);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The MAC and the advertising id are joined with no separator and then hashed, giving 32
     * lowercase hex characters.
     */
    public static String getCustomerId(String mac, String gaid) {
        return getMD5(mac + gaid);
    }

    public static int getLocalVersion(Context context) {
        try {
            // Reads versionCode from the app's own package info; any lookup failure gives 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff widens the signed byte without its sign, so byte -1 becomes 255 and
                // prints as ff; %02x pads small values, so 10 prints as 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked, so callers need no checked handling for an algorithm that every
            // Java platform must provide.
            throw new IllegalStateException(e);
        }
    }

    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }
}
