/*
 * When Firebase refreshes the instance ID token, the method fetches the current token and calls
 * instanceID.c() if the token is null or b(...) returns true. It then checks the topic name
 * "chat_engage" and passes it, with the "S!" prefix, to a(...) on the messaging instance's
 * FirebaseInstanceId.
 */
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

        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
        String topic = "chat_engage";
        // A "/topics/" prefix would be stripped with a warning; "chat_engage" has none, so it
        // passes through unchanged.
        if (topic.startsWith("/topics/")) {
            Log.w("FirebaseMessaging", "Format /topics/topic-name is deprecated. Only 'topic-name' should be used in subscribeToTopic.");
            topic = topic.substring("/topics/".length());
        }
        // A name outside the allowed characters or length throws IllegalArgumentException out of
        // onTokenRefresh.
        if (topic == null || !FirebaseMessaging.a.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic + " does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}");
        }
        FirebaseInstanceId firebaseInstanceId = firebaseMessaging.b;
        firebaseInstanceId.a("S!" + topic);
    }
}
