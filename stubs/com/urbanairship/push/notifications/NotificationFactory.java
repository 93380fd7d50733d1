/*
 * Stand-in for the Urban Airship SDK (com.urbanairship.push.notifications.NotificationFactory).
 */
package com.urbanairship.push.notifications;

import android.content.Context;

public class NotificationFactory {
    private final Context context;

    public NotificationFactory(Context context) {
        this.context = context;
    }

}
