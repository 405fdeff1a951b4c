// Stand-in for FirebaseMessagingService of Firebase Cloud Messaging
// (com.google.firebase:firebase-messaging), which no registry serves here. A plain Service whose
// subclasses receive new tokens and messages through onNewToken/onMessageReceived; nothing calls
// them here except whoever delivers a message (e.g. a test). It cannot be bound.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
