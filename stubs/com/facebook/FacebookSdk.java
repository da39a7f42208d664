package com.facebook;

import android.content.Context;
import android.util.Log;

/** Plain stand-in of the Facebook SDK (sign-in, share, app events): only the members the SDK calls. */
public class FacebookSdk {
    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "sdkInitialize " + context.getPackageName());
    }
}
