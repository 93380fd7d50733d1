/*
 * Runs the app's launcher under Robolectric on top of AppTestBase's per-test reset and follows its
 * screens in order, printing each one. First it makes the emulated network match the host's. The
 * splash either shows an alert, which is confirmed and ends the run, or shows its loading text.
 * The launch ad then comes next. The run waits for the ad to start the following screen, then
 * prints the journal gallery's covers.
 */
package org.solrenex.fta.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import java.net.NetworkInterface;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.solrenex.fta.android.app.ads.AppLaunchAdActivity;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.multijournal.MultiJournal;
import org.solrenex.fta.android.data.BuildDataActivity;

/**
 * The start of the app on its host here (README): the stand-in platform on localhost:8765 (AppTestBase) and the
 * app's launcher under Robolectric, left to run as a user would, printing what each screen shows. Not a test
 * (surefire's default includes don't name it): {@code mvn -B -q test -Dtest=AppStart}.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        CloseGuard.setEnabled(false); // as on a user's device: no reports of unclosed cursors
        boolean online = false;
        // The host counts as online if any interface is up and not loopback; with only the
        // loopback interface up, online stays false.
        for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            online |= nic.isUp() && !nic.isLoopback();
        }
        if (!online) { // the device is as offline as the machine
            // Sets a DISCONNECTED Wi-Fi NetworkInfo as the active network, so an isConnected()
            // check on it gives false.
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
                    Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    NetworkInfo.State.DISCONNECTED));
        }
        BuildDataActivity splash = Robolectric.buildActivity(BuildDataActivity.class).setup().get();
        TextView loading = (TextView) splash.findViewById(R.id.loadingTextview);
        // waitFor runs the main looper until the loading text is visible or an alert exists, and
        // fails after 30 seconds.
        waitFor("the first run", () -> loading.getVisibility() == View.VISIBLE
                || ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // An alert here means the splash stopped instead of loading; its positive button is
        // pressed, and the looper is idled so that the button's handler runs before isFinishing is
        // read.
        if (alert != null) {
            System.out.println("Splash screen, alert: " + shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage());
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(splash.isFinishing() ? "OK: the app closes" : "OK: the app stays open");
            return;
        }
        System.out.println("Splash screen: " + loading.getText() + " (first run: the journals' issues and articles)");

        // Waits for the intent that starts the ad and builds the ad activity from that same
        // intent.
        Intent adIntent = nextStartedActivity(AppLaunchAdActivity.class);
        AppLaunchAdActivity ad = Robolectric.buildActivity(AppLaunchAdActivity.class, adIntent).setup().get();
        ImageView adImage = (ImageView) ad.findViewById(R.id.appLaunchAdImageView);
        System.out.println("Launch ad: " + (adImage.getDrawable() != null ? "the image from the app's assets" : "none")
                + ", with its close button");
        // Advances the main looper's clock one second per step, for at most 30 steps, and polls
        // for the next started activity; if the intent appears after the first step, seconds is 1.
        int seconds = 0;
        Intent next = null;
        while (next == null && seconds < 30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            seconds++;
        }
        // replaceAll strips the package, leaving only the simple class name of the started
        // activity.
        System.out.println("The launch ad closes after " + seconds + " s; next: "
                + next.getComponent().getClassName().replaceAll(".*\\.", ""));

        MultiJournal gallery = Robolectric.buildActivity(MultiJournal.class, next).setup().get();
        System.out.println(((TextView) gallery.findViewById(R.id.customTitleTextView)).getText() + ":");
        Gallery covers = (Gallery) gallery.findViewById(R.id.multiJournalGallery);
        // Prints each child view the Gallery holds after setup, with the title and date TextViews
        // of its item layout.
        for (int i = 0; i < covers.getChildCount(); i++) {
            View journal = covers.getChildAt(i);
            System.out.println("  " + ((TextView) journal.findViewById(R.id.multiJournalGalleryTextView)).getText()
                    + ", current issue " + ((TextView) journal.findViewById(R.id.multiJournalGalleryDateTextView)).getText());
        }
    }
}
