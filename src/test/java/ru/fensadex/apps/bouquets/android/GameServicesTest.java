package ru.fensadex.apps.bouquets.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.z;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.fensadex.apps.bouquets.GameInstanceIdService;
import ru.fensadex.apps.bouquets.GameMessagingService;

/**
 * Checks that the manifest declares the two Firebase services and that a token refresh subscribes
 * to chat_engage and keeps or renews the token.
 */
@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
    @Test
    public void tokenRefreshRenewsTheTokenWhenNeededAndSubscribes() {
        assertEquals(GameInstanceIdService.class.getName(), declaredFor("com.google.firebase.INSTANCE_ID_EVENT"));
        GameInstanceIdService service = Robolectric.buildService(GameInstanceIdService.class).create().get();
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        service.onTokenRefresh();
        z token = instanceId.e();
        assertNotNull(token);
        assertTrue(instanceId.topics.contains("chat_engage"));
        // A second refresh with nothing changed keeps the same value from e().
        service.onTokenRefresh();
        assertSame(token, instanceId.e());
        instanceId.d.appVersion = "2";
        // After appVersion is changed to "2", a refresh produces a new value from e().
        service.onTokenRefresh();
        assertNotSame(token, instanceId.e());
    }

    @Test
    public void messagingServiceIsDeclaredAndStarts() {
        assertEquals(GameMessagingService.class.getName(), declaredFor("com.google.firebase.MESSAGING_EVENT"));
        assertNotNull(Robolectric.buildService(GameMessagingService.class).create().get());
    }

    /**
     * Looks up the services the app's own package declares for the action and returns the first
     * one's class name. If none is declared, get(0) throws IndexOutOfBoundsException.
     */
    private static String declaredFor(String action) {
        Intent intent = new Intent(action).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(intent, 0)
                .get(0).serviceInfo.name;
    }
}
