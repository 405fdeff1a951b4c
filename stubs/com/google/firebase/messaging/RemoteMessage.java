// Stand-in for RemoteMessage of Firebase Cloud Messaging (com.google.firebase:firebase-messaging),
// which no registry serves here. A received message that may carry a notification payload
// (title and body); a data-only message has none.
package com.google.firebase.messaging;

import android.support.annotation.Nullable;

public class RemoteMessage {

    public static class Notification {
        private final String mTitle;
        private final String mBody;

        public Notification(@Nullable String title, @Nullable String body) {
            mTitle = title;
            mBody = body;
        }

        @Nullable
        public String getTitle() {
            return mTitle;
        }

        @Nullable
        public String getBody() {
            return mBody;
        }
    }

    private final Notification mNotification;

    /** A message with the given notification payload, or a data-only message for null. */
    public RemoteMessage(@Nullable Notification notification) {
        mNotification = notification;
    }

    @Nullable
    public Notification getNotification() {
        return mNotification;
    }
}
