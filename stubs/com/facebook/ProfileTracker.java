package com.facebook;

/** Plain stand-in of the Facebook SDK (sign-in, share, app events): only the members the SDK calls. */
public abstract class ProfileTracker {

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
    }
}
