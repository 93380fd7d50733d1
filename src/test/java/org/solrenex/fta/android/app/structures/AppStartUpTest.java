/*
 * Simulates a cold start. A voucher cookie is written to the app's preferences, then a new
 * application object is created on the same base context and its onCreate is run. Afterwards the
 * common cookie store must hold exactly that cookie, with its name, value, domain and expiry.
 */
package org.solrenex.fta.android.app.structures;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;

import java.util.List;

import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.solrenex.fta.android.AppTestBase;
import org.solrenex.fta.android.app.authentication.FTACookieStore;

/** Job 35: at start-up the app restores the voucher cookie it saved into the shared cookie store. */
public class AppStartUpTest extends AppTestBase {

    @Test
    public void savedVoucherCookieIsRestoredAtStartUp() throws Exception {
        // The base context is reused so the new application reads the same preferences file that
        // the test writes.
        Context device = RuntimeEnvironment.getApplication().getBaseContext();
        // One day ahead (86,400,000 ms), so the restored cookie is not yet expired; this exact
        // millisecond value is compared at the end.
        long expiry = System.currentTimeMillis() + 86400000L;
        // commit() writes synchronously, so the values are stored before the application starts.
        device.getSharedPreferences("tutlist_prefs", Context.MODE_PRIVATE).edit().putString("voucher_cookie", "v-token")
                .putString("voucher_cookieDomain", "localhost").putLong("voucher_exp_millseconds", expiry).commit();

        // the next start: a new application on the same device, created and started as Robolectric creates one
        Application app = Instrumentation.newApplication(JournalSectionsApplicationClass.class, device);
        new Instrumentation().callApplicationOnCreate(app);

        List<Cookie> cookies = ((BasicCookieStore) FTACookieStore.getInstance().getHttpContext("common")
                .getAttribute(ClientContext.COOKIE_STORE)).getCookies();
        // A size of exactly one also checks that start-up put no other cookie into the common
        // store.
        assertEquals(1, cookies.size());
        assertEquals("hw_uservoucher", cookies.get(0).getName());
        assertEquals("v-token", cookies.get(0).getValue());
        assertEquals("localhost", cookies.get(0).getDomain());
        assertEquals(expiry, cookies.get(0).getExpiryDate().getTime());
    }
}
