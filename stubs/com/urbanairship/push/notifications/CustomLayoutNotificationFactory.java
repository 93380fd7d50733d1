/*
 * Stand-in for the Urban Airship SDK (com.urbanairship.push.notifications.CustomLayoutNotificationFactory):
 * holds the layout and ids the app sets; no notification is ever built, since no push arrives.
 */
package com.urbanairship.push.notifications;

import android.content.Context;

public class CustomLayoutNotificationFactory extends NotificationFactory {
    public int statusBarIconDrawableId;
    public int layout;
    public int layoutIconDrawableId;
    public int layoutIconId;
    public int layoutSubjectId;
    public int layoutMessageId;

    public CustomLayoutNotificationFactory(Context context) {
        super(context);
    }
}
