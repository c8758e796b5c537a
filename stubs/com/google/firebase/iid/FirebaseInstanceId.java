// Stand-in for Firebase's FirebaseInstanceId: no Firebase backend here; a refresh makes a new
// token locally, and topic subscriptions are only recorded.
package com.google.firebase.iid;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    /** The app's metadata; d.b() gives the app version tokens are made for. */
    public final Metadata d = new Metadata();
    /** Topics subscribed through a("S!" + topic), without the prefix. */
    public final Set<String> topics = new LinkedHashSet<String>();
    private z token;

    public static class Metadata {
        /** There is no package info here, so the app version stays "1" unless changed. */
        public String appVersion = "1";

        /** The current app version. */
        public String b() {
            return appVersion;
        }
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** The current token, or null if none has been made yet. */
    public z e() {
        return token;
    }

    /** Refreshes the token: makes a new one for the current app version. */
    public void c() {
        // Made locally with no server call, unlike Firebase, which gets tokens from its backend.
        token = new z(d.b());
    }

    /** Takes a topic request; "S!" + topic subscribes to the topic. */
    public void a(String request) {
        if (!request.startsWith("S!")) {
            throw new IllegalArgumentException("Unsupported topic request: " + request);
        }
        topics.add(request.substring("S!".length()));
    }
}
