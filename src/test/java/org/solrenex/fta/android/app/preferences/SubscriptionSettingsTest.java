/*
 * Exercises the subscription forms reached from journal A's settings: user credentials, getting a
 * voucher, applying a voucher and applying a society id. Each test calls open to move through
 * preferences by key, fills a form's rows through submit, then reads the latest alert's title and
 * the saved preferences. Voucher results are also checked against the cookie held in the cookie
 * store of the jnla context. The settings field lasts across the open calls of one test, so a
 * later open goes on from the screen the earlier one left.
 */
package org.solrenex.fta.android.app.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.solrenex.fta.android.AppTestBase;
import org.solrenex.fta.android.app.authentication.FTACookieStore;
import org.solrenex.fta.android.app.jdenew.R;

public class SubscriptionSettingsTest extends AppTestBase {

    /**
     * Null until the first open; JUnit 4 makes a new instance for each test method, so every test
     * starts with a fresh settings activity.
     */
    private FTADroidCommonPreferencesActivity settings;

    /** Job 28: settings → user info: a wrong password is refused, good credentials saved, emptied fields reset them. */
    @Test
    public void userInfoSavesGoodCredentialsAndResetsEmptiedOnes() throws Exception {
        open("key_authorize_device", "id_pref_subscribe");
        // Credentials are read from the journal-specific file, while the voucher tests read
        // tutlist_prefs.
        SharedPreferences journalPrefs = settings.getSharedPreferences("jnla_tutlist_prefs", 0);

        submit(R.id.subsribeLinearLayout, R.id.subscribeSubmitButton, "alice", "looking-glass");
        assertEquals("Incorrect Credentials", alertTitle());
        assertEquals("", journalPrefs.getString("id_subscription_username", ""));

        submit(R.id.subsribeLinearLayout, R.id.subscribeSubmitButton, "alice", "wonderland");
        assertEquals("Credentials Saved", alertTitle());
        assertEquals("alice", journalPrefs.getString("id_subscription_username", ""));
        assertEquals("wonderland", journalPrefs.getString("id_subscription_password", ""));

        submit(R.id.subsribeLinearLayout, R.id.subscribeSubmitButton, "", "");
        assertEquals("Credentials reset", alertTitle());
        // The default here is "?" rather than "", so this passes only when an empty string is
        // actually stored, not when the key has been removed.
        assertEquals("", journalPrefs.getString("id_subscription_username", "?"));
    }

    /** Job 29: settings → voucher get: the voucher got is applied and its cookie saved (value, domain, expiry). */
    @Test
    public void voucherGetSavesTheVoucherCookie() throws Exception {
        open("key_authorize_device", "id_pref_enable_proxy");
        submit(R.id.voucherGetViewLinearLayout, R.id.voucherGetSubmitButton, "Ann", "Lee", "ann@example.org");

        assertEquals("Congratulations", alertTitle());
        Cookie voucher = voucherCookie();
        SharedPreferences prefs = settings.getSharedPreferences("tutlist_prefs", 0);
        assertEquals(voucher.getValue(), prefs.getString("voucher_cookie", ""));
        assertEquals("localhost", prefs.getString("voucher_cookieDomain", ""));
        // The saved expiry must equal the cookie's expiry in milliseconds and lie in the future,
        // so a zero or past value fails here.
        assertEquals(voucher.getExpiryDate().getTime(), prefs.getLong("voucher_exp_millseconds", 0));
        assertTrue(prefs.getLong("voucher_exp_millseconds", 0) > System.currentTimeMillis());
        assertEquals("voucher", prefs.getString("voucher_type", ""));
    }

    /** Job 30: settings → voucher apply / society apply: an unknown voucher is refused; a voucher and a society id are saved. */
    @Test
    public void voucherAndSocietyIdAppliedAreSavedAndAnUnknownOneRefused() throws Exception {
        open("key_authorize_device", "id_pref_apply_proxy");
        SharedPreferences prefs = settings.getSharedPreferences("tutlist_prefs", 0);

        submit(R.id.voucherApplyViewLinearLayout, R.id.voucherApplySubmitButton, "VCH-1999-X");
        assertEquals("Error", alertTitle());
        assertEquals("", prefs.getString("voucher_cookie", ""));

        submit(R.id.voucherApplyViewLinearLayout, R.id.voucherApplySubmitButton, "VCH-2026-A");
        assertEquals("Congratulations", alertTitle());
        assertEquals(voucherCookie().getValue(), prefs.getString("voucher_cookie", ""));
        assertEquals("voucher", prefs.getString("voucher_type", ""));

        // Back leaves the voucher form so the society entry is in the list again; settings is
        // already set, so this open only clicks.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        open("id_pref_enable_society");
        submit(R.id.societyApplyViewLinearLayout, R.id.societyApplySubmitButton, "SOC-1001");
        assertEquals("Congratulations", alertTitle());
        // Society apply also stores its result under voucher_cookie and is compared with the
        // store's cookie again; only voucher_type tells the two kinds apart.
        assertEquals(voucherCookie().getValue(), prefs.getString("voucher_cookie", ""));
        assertEquals("society", prefs.getString("voucher_type", ""));
    }

    /** Opens the settings from journal A's issues screen (first time), then clicks the preferences of these keys. */
    private void open(String... keys) throws Exception {
        if (settings == null) {
            // Runs only on the first call of a test; later calls reuse the activity already built.
            openIssuesOfJournalA().findViewById(R.id.settingsButton).performClick();
            settings = Robolectric.buildActivity(FTADroidCommonPreferencesActivity.class,
                    nextStartedActivity(FTADroidCommonPreferencesActivity.class)).setup().get();
        }
        for (String key : keys) {
            // Pending main-looper work is run first so the list shows the screen the previous
            // click opened before it is searched.
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = (ListView) settings.findViewById(android.R.id.list);
            int position = 0;
            // Scans the adapter from position 0 for the preference with this key; a key not in the
            // list makes the scan pass the last item and end in an exception from the adapter.
            while (!key.equals(((Preference) list.getAdapter().getItem(position)).getKey())) {
                position++;
            }
            list.performItemClick(null, position, 0);
        }
    }

    /** Types the values into the form's fields, one a row, and submits it. */
    private void submit(int form, int submitButton, String... values) {
        // Each child of the form is taken as a row whose second child is the EditText; values fill
        // rows in order, rows past the last value keep their text, and more values than rows would
        // fail on a null row.
        ViewGroup rows = (ViewGroup) settings.findViewById(form);
        for (int i = 0; i < values.length; i++) {
            ((EditText) ((ViewGroup) rows.getChildAt(i)).getChildAt(1)).setText(values[i]);
        }
        settings.findViewById(submitButton).performClick();
    }

    private static String alertTitle() {
        // String.valueOf turns the CharSequence title into a String for assertEquals; a null title
        // would become "null".
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    private static Cookie voucherCookie() {
        // Reads the cookie store registered for the jnla context and returns the first cookie of
        // that name, failing the test with an AssertionError when there is none.
        for (Cookie cookie : ((BasicCookieStore) FTACookieStore.getInstance().getHttpContext("jnla")
                .getAttribute(ClientContext.COOKIE_STORE)).getCookies()) {
            if (cookie.getName().equals("hw_uservoucher")) {
                return cookie;
            }
        }
        throw new AssertionError("no hw_uservoucher cookie");
    }
}
