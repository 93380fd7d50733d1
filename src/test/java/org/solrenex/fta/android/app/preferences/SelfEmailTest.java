package org.solrenex.fta.android.app.preferences;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.solrenex.fta.android.AppTestBase;
import org.solrenex.fta.android.app.jdenew.ContentActivity;
import org.solrenex.fta.android.app.jdenew.R;

public class SelfEmailTest extends AppTestBase {

    /**
     * Job 32: "Email myself" on an article, with no address yet, leads to the email settings: an invalid address is
     * refused, a valid one saved, and the next "Email myself" goes to it.
     */
    @Test
    public void selfEmailAddressSavedAndInvalidOneRefused() throws Exception {
        openIssues(1).findViewById(R.id.currentIssuesImageView).performClick();
        ContentActivity article = readFirstArticle();

        enterSelfEmail(article, "not-an-email");
        assertEquals("Email Format is incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals("", article.getSharedPreferences("tutlist_prefs", 0).getString("key_preferred_email", null));

        enterSelfEmail(article, "reader@example.com");
        emailMyself(article);
        Intent mail = shadowOf(article).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("reader@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** "Email myself" with no address: the app offers the email settings; there the address typed, then left. */
    private static void enterSelfEmail(ContentActivity article, String address) throws Exception {
        emailMyself(article);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        ActivityController<FTADroidConfigEmailPreferencesActivity> settings = Robolectric.buildActivity(
                FTADroidConfigEmailPreferencesActivity.class,
                nextStartedActivity(FTADroidConfigEmailPreferencesActivity.class)).setup();
        PreferenceScreen screen = settings.get().getPreferenceScreen();
        EditTextPreference email = (EditTextPreference) screen.findPreference("key_preferred_email");
        email.performClick(screen);
        idle();
        email.getEditText().setText(address);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        settings.pause().stop().destroy();
    }

    private static void emailMyself(ContentActivity article) {
        article.findViewById(R.id.shareJournalButton).performClick();
        tap(article.findViewById(R.id.emailSelfButton));
    }

}
