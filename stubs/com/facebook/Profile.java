package com.facebook;

/** Plain stand-in of the Facebook SDK (sign-in, share, app events): only the members the SDK calls. */
public class Profile {
}
