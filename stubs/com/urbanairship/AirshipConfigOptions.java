/*
 * Stand-in for the Urban Airship SDK (com.urbanairship.AirshipConfigOptions), which no registry here serves.
 * Reads the app's assets/airshipconfig.properties, as the SDK does; nothing is sent.
 */
package com.urbanairship;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import android.content.Context;
import android.util.Log;

public class AirshipConfigOptions {
    public final Properties properties = new Properties();

    public static AirshipConfigOptions loadDefaultOptions(Context context) {
        AirshipConfigOptions options = new AirshipConfigOptions();
        try {
            InputStream in = context.getAssets().open("airshipconfig.properties");
            try {
                options.properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w("UAirship", "no airshipconfig.properties: " + e);
        }
        return options;
    }
}
