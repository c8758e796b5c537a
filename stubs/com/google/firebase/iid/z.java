// Stand-in for Firebase's instance id token (obfuscated as z): the token text and the app version
// it was made for.
package com.google.firebase.iid;

public class z {
    /** The token text. */
    public final String a;
    private final String appVersion;

    z(String token, String appVersion) {
        this.a = token;
        this.appVersion = appVersion;
    }

    /** Answers whether this token needs refreshing for the given app version. */
    public boolean b(String appVersion) {
        return !this.appVersion.equals(appVersion);
    }
}
