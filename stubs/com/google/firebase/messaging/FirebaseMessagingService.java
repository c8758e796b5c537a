// Stand-in for Firebase's FirebaseMessagingService: no messages arrive here, so it is a plain
// Service with the default (empty) handling; nothing binds to it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
