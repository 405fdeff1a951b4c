/*
 * Handles Firebase Cloud Messaging callbacks. New tokens are only logged. A message carrying a
 * notification payload becomes a local system notification that opens GameActivity when tapped,
 * and a data-only message is ignored.
 */
package com.dalnebex.live.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dalnebex.live.GameActivity;
import com.dalnebex.live.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        Log.d("FCMService", "Refreshed token: " + token);

    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // getNotification is null for data-only messages, so those never reach showNotification.
        if (message.getNotification() != null) {
            showNotification(message.getNotification());
        }
    }

    private void showNotification(RemoteMessage.Notification notification) {
        Intent intent = new Intent(this, GameActivity.class);
        // If GameActivity is already in the task, the activities above it are finished instead of
        // stacking a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT allows the PendingIntent to be sent only once; request code 0 is shared by
        // every notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // This one string serves as both the channel id and the channel's visible name.
        String channelId = getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_gamepad)
                        .setContentTitle(notification.getTitle())
                        .setContentText(notification.getBody())
                        .setColor(getResources().getColor(R.color.colorAccent))
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists keeps the existing channel, so repeating
            // this on every message is harmless.
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelId,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Fixed id 0 replaces any earlier notification from this service, so only the latest
        // message is shown.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
