/*
 * Opens the settings screen from journal 1's issue list and checks what it holds and where three
 * of its entries lead. The titles of the screen's top-level preferences are joined in order and
 * compared with the expected section list. One entry then opens the internal web view activity on
 * a bundled page, and another shows a dialog whose web view loads a server address. The feedback
 * entry starts an intent whose wrapped mail intent carries the recipient and the subject.
 */
package org.solrenex.fta.android.app.preferences;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceScreen;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.solrenex.fta.android.AppTestBase;
import org.solrenex.fta.android.app.issuelist.IssuesListActivity;
import org.solrenex.fta.android.app.jdenew.R;

public class SettingsTest extends AppTestBase {

    /** Job 27: the settings button opens the screen built from the journal's settings config, with its links. */
    @Test
    public void settingsShowConfiguredSectionsAndOpenTheirLinks() throws Exception {
        openJournal(1, IssuesListActivity.class).findViewById(R.id.settingsButton).performClick();
        // The click does not launch the settings activity itself, so it is built here from the
        // intent the click started; setup() runs its lifecycle, which fills the preference screen.
        FTADroidCommonPreferencesActivity settings = Robolectric.buildActivity(FTADroidCommonPreferencesActivity.class,
                nextStartedActivity(FTADroidCommonPreferencesActivity.class)).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        String sections = "";
        // Each title is followed by a semicolon, so the five sections give five separators, the
        // last one trailing; the order is the screen's preference index order.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            sections += screen.getPreference(i).getTitle() + ";";
        }
        assertEquals("Sharing;Access;Data;Feedback;Information;", sections);

        // The key must match the one the screen registers exactly, spaces included, because
        // findPreference returns null for any other spelling and the click would then throw.
        screen.findPreference("key_other_preference 4 0").performClick(screen);
        FTADroidInternalWebviewActivity about = Robolectric.buildActivity(FTADroidInternalWebviewActivity.class,
                nextStartedActivity(FTADroidInternalWebviewActivity.class)).setup().get();
        assertEquals("file:///android_asset/html/about.html",
                shadowOf((WebView) about.findViewById(R.id.internalWebView)).getLastLoadedUrl());

        screen.findPreference("key_other_preference 4 1").performClick(screen);
        assertEquals("http://localhost:8765/", shadowOf((WebView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.showInAppWebview)).getLastLoadedUrl());

        screen.findPreference("key_send_feedback").performClick(screen);
        // The mail intent is read from EXTRA_INTENT of the started intent, where
        // Intent.createChooser places the intent it wraps; recipient and subject come from that
        // inner intent.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback for Examplesoft Journal B version 1.0 running on Android",
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
