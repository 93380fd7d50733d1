/*
 * Stand-in for the Urban Airship SDK (com.urbanairship.UAirship), which no registry here serves.
 * Keeps what the app gives it; no push is ever received.
 */
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

public class UAirship {
    private static UAirship shared;

    private final Application application;
    private final AirshipConfigOptions options;
    private final PushManager pushManager = new PushManager();

    private UAirship(Application application, AirshipConfigOptions options) {
        this.application = application;
        this.options = options;
    }

    public static synchronized void takeOff(Application application, AirshipConfigOptions options) {
        shared = new UAirship(application, options);
    }

    public static synchronized UAirship shared() {
        if (shared == null) {
            throw new IllegalStateException("takeOff must be called first");
        }
        return shared;
    }


    public PushManager getPushManager() {
        return pushManager;
    }
}
