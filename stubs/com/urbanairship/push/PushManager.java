/*
 * Stand-in for the Urban Airship SDK (com.urbanairship.push.PushManager): keeps the settings; no push is received.
 */
package com.urbanairship.push;

import com.urbanairship.push.notifications.NotificationFactory;

public class PushManager {
    private boolean userNotificationsEnabled;
    private NotificationFactory notificationFactory;

    public void setUserNotificationsEnabled(boolean enabled) {
        this.userNotificationsEnabled = enabled;
    }


    public void setNotificationFactory(NotificationFactory factory) {
        this.notificationFactory = factory;
    }

}
