// Stand-in for Firebase's instance id token (obfuscated as z): the app version it was made for.
package com.google.firebase.iid;

public class z {
    private final String appVersion;

    z(String appVersion) {
        this.appVersion = appVersion;
    }

    /** Answers whether this token needs refreshing for the given app version. */
    public boolean b(String appVersion) {
        return !this.appVersion.equals(appVersion);
    }
}
