/*
 * A Firebase messaging service that overrides nothing, so all message handling is the inherited
 * FirebaseMessagingService behavior.
 */
package ru.fensadex.apps.bouquets;

import com.google.firebase.messaging.FirebaseMessagingService;

public class GameMessagingService extends FirebaseMessagingService {
}
