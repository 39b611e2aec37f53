// Stand-in for Firebase Cloud Messaging's client (Firebase is not served; no push service here):
// the device's registration token is a random one made at the first request and dropped by
// deleteToken. Pushes are delivered to the app's FirebaseMessagingService by whoever holds them
// (a test calls onMessageReceived with a RemoteMessage).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private String token;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            // Never fails or calls onNewToken; Firebase's token comes from its servers.
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return Task.forResult(token);
    }

    public synchronized Task<Void> deleteToken() {
        token = null;
        return Task.forResult(null);
    }
}
