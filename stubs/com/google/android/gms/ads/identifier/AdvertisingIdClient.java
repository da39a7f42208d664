package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

/** Plain stand-in of the device's advertising id (Google Play services): one random id per process. */
public class AdvertisingIdClient {
    private static final Info INFO = new Info(UUID.randomUUID().toString());

    public static Info getAdvertisingIdInfo(Context context) {
        return INFO;
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
