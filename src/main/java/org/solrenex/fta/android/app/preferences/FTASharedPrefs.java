package org.solrenex.fta.android.app.preferences;

public class FTASharedPrefs {

    /** The name of the preferences file. */
    public static final String PREFS_NAME = "tutlist_prefs";

}
