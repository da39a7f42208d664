package com.facebook;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Plain stand-in of the Facebook SDK (sign-in, share, app events): only the members the SDK calls. */
public class AccessToken {
    private static AccessToken current;
    static final List<AccessTokenTracker> trackers = new ArrayList<>();
    private final String token;
    private final String userId;
    private final Set<String> declinedPermissions;

    public AccessToken(String token, String userId, Set<String> declinedPermissions) {
        this.token = token;
        this.userId = userId;
        this.declinedPermissions = declinedPermissions;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Makes the token current and tells the trackers. */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        for (AccessTokenTracker tracker : new ArrayList<>(trackers)) {
            tracker.onCurrentAccessTokenChanged(old, token);
        }
    }
}
