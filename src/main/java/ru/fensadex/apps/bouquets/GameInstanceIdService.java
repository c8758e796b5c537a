package ru.fensadex.apps.bouquets;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.iid.z;
import com.google.firebase.messaging.FirebaseMessaging;

public class GameInstanceIdService extends FirebaseInstanceIdService {
    @Override
    public final void onTokenRefresh() {
        FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
        z token = instanceID.e();

        if (token == null || token.b(instanceID.d.b())) {
            instanceID.c();
        }

        if (null != token) {
            String refreshedToken = token.a;
        }

        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
        String legacy = "chat_engage";
        if (legacy.startsWith("/topics/")) {
            Log.w("FirebaseMessaging", "Format /topics/topic-name is deprecated. Only 'topic-name' should be used in subscribeToTopic.");
            legacy = legacy.substring("/topics/".length());
        }
        // Topic names must match the allowed pattern or subscribing throws.
        if (legacy == null || !FirebaseMessaging.a.matcher(legacy).matches()) {
            throw new IllegalArgumentException(new StringBuilder(78 + String.valueOf(legacy).length()).append("Invalid topic name: ").append(legacy).append(" does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}").toString());
        }
        FirebaseInstanceId firebaseInstanceId = firebaseMessaging.b;
        String valueOf = String.valueOf("S!");
        String valueOf2 = String.valueOf(legacy);
        // The topic name goes to the instance with a fixed prefix.
        firebaseInstanceId.a(valueOf2.length() != 0 ? valueOf.concat(valueOf2) : new String(valueOf));
    }
}
