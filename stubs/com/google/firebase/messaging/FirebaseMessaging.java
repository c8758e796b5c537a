// Stand-in for Firebase's FirebaseMessaging: the topic name format and the instance id that topic
// requests go to.
package com.google.firebase.messaging;

import java.util.regex.Pattern;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseMessaging {
    /** Allowed topic names. */
    public static final Pattern a = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static FirebaseMessaging instance;

    /** The instance id that topic requests go to. */
    public final FirebaseInstanceId b;

    private FirebaseMessaging(FirebaseInstanceId instanceId) {
        this.b = instanceId;
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging(FirebaseInstanceId.getInstance());
        }
        return instance;
    }
}
