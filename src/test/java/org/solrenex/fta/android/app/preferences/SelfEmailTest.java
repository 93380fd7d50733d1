package org.solrenex.fta.android.app.preferences;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.solrenex.fta.android.AppTestBase;
import org.solrenex.fta.android.app.issuelist.IssuesListActivity;
import org.solrenex.fta.android.app.jdenew.ContentActivity;
import org.solrenex.fta.android.app.jdenew.R;

public class SelfEmailTest extends AppTestBase {

    /**
     * Job 32: "Email myself" on an article, with no address yet, leads to the email settings: an invalid address is
     * refused, a valid one saved, and the next "Email myself" goes to it.
     */
    @Test
    public void selfEmailAddressSavedAndInvalidOneRefused() throws Exception {
        // Journal index 1; tapping its current issue leads to the article read next.
        openIssues(1).findViewById(R.id.currentIssuesImageView).performClick();
        ContentActivity article = readFirstArticle();

        enterSelfEmail(article, "not-an-email");
        // An invalid address is answered by this toast and is not saved.
        assertEquals("Email Format is incorrect", ShadowToast.getTextOfLatestToast());
        // The default is null, so "" means the key is stored with an empty value, not missing.
        assertEquals("", article.getSharedPreferences("tutlist_prefs", 0).getString("key_preferred_email", null));

        enterSelfEmail(article, "reader@example.com");
        emailMyself(article);
        // The mail intent arrives wrapped in a chooser, so it is read from EXTRA_INTENT.
        Intent mail = shadowOf(article).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("reader@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** "Email myself" with no address: the app offers the email settings; there the address typed, then left. */
    private static void enterSelfEmail(ContentActivity article, String address) throws Exception {
        emailMyself(article);
        // With no address saved, OK on this prompt starts the email settings activity.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        ActivityController<FTADroidConfigEmailPreferencesActivity> settings = Robolectric.buildActivity(
                FTADroidConfigEmailPreferencesActivity.class,
                nextStartedActivity(FTADroidConfigEmailPreferencesActivity.class)).setup();
        typeAddress(settings.get().getPreferenceScreen(), address);
        // Runs the full close lifecycle, so whatever the screen saves on leaving is saved before
        // the next step.
        settings.pause().stop().destroy();
    }

    /** The same in the settings screen's "My email address": an invalid address is not kept once the screen is left. */
    @Test
    public void settingsScreenDropsAnInvalidAddressWhenLeft() throws Exception {
        // Same journal as the test above, so the same "tutlist_prefs" holds the address.
        openJournal(1, IssuesListActivity.class).findViewById(R.id.settingsButton).performClick();
        ActivityController<FTADroidCommonPreferencesActivity> settings = Robolectric.buildActivity(
                FTADroidCommonPreferencesActivity.class,
                nextStartedActivity(FTADroidCommonPreferencesActivity.class)).setup();
        PreferenceScreen screen = settings.get().getPreferenceScreen();
        screen.findPreference("key_self_email").performClick(screen);

        typeAddress(settings.get().getPreferenceScreen(), "someone-at-example");
        assertEquals("Email Format is incorrect", ShadowToast.getTextOfLatestToast());
        for (int back = 0; back < 2; back++) { // to the settings, then out
            settings.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        settings.pause().stop().destroy();
        // Read after the screen's destroy, so any save on leaving has already happened.
        assertEquals("", settings.get().getSharedPreferences("tutlist_prefs", 0).getString("key_preferred_email", null));
    }

    /** In the email settings, the address typed in its field and OK tapped. */
    private static void typeAddress(PreferenceScreen screen, String address) {
        EditTextPreference email = (EditTextPreference) screen.findPreference("key_preferred_email");
        email.performClick(screen);
        idle();
        // The text is set straight into the dialog's field; OK then applies it.
        email.getEditText().setText(address);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static void emailMyself(ContentActivity article) {
        // The share button opens the panel that holds the "Email myself" button.
        article.findViewById(R.id.shareJournalButton).performClick();
        tap(article.findViewById(R.id.emailSelfButton));
    }

}
