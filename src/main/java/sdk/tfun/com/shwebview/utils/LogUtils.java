/*
 * Writes to android.util.Log at info, warn or error level, tagged with the simple name of the
 * given class.
 */
package sdk.tfun.com.shwebview.utils;

import android.util.Log;

public class LogUtils {

    public static void logI(String msg, Class<?> cls) {
        Log.i(cls.getSimpleName(), msg);
    }

    public static void logW(String msg, Class<?> cls) {
        Log.w(cls.getSimpleName(), msg);
    }

    public static void logE(String msg, Class<?> cls) {
        Log.e(cls.getSimpleName(), msg);
    }
}
