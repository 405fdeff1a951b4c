/*
 * Checks under Robolectric that the messaging service posts a notification only for a message that
 * carries a notification payload. A data-only message leaves the shadow notification manager
 * empty. A message with a payload yields a notification on the app's default channel, which the
 * service must also have created, with the gamepad icon, the accent colour, the payload's body as
 * text and a tap intent that opens GameActivity.
 */
package com.dalnebex.live.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.dalnebex.live.GameActivity;
import com.dalnebex.live.R;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages as Firebase Cloud Messaging hands them to the app's messaging service.
 */
@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {

    @Test
    public void onlyAMessageWithANotificationPostsOneThatOpensTheGames() {
        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        ShadowNotificationManager notifications = shadowOf(manager);

        // A null payload makes a data-only message, so nothing may be posted for it.
        service.onMessageReceived(new RemoteMessage(null));
        assertTrue(notifications.getAllNotifications().isEmpty());

        service.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification("New story", "Star Tale is out")));
        // getNotification looks a notification up by its id, not by position, so the service must
        // post it with id 0 and no tag.
        Notification notification = notifications.getNotification(0);
        assertEquals(service.getString(R.string.default_notification_channel_id), notification.getChannelId());
        // A matching channel id is not enough: the service must also have registered that channel
        // with the manager.
        assertTrue(manager.getNotificationChannel(notification.getChannelId()) != null);
        assertEquals(R.drawable.ic_gamepad, notification.getSmallIcon().getResId());
        assertEquals(service.getResources().getColor(R.color.colorAccent), notification.color);
        assertEquals("Star Tale is out", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Robolectric's shadow exposes the Intent wrapped in the PendingIntent, which the platform
        // class keeps hidden.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), tap.getComponent().getClassName());
    }
}
