/*
 * Drives Main2Activity under Robolectric the way a phone would. launch turns NFC on or off and
 * builds the activity, scan delivers a tag intent to the running activity, and both wait through
 * awaitReply until the loader dialog closes. shown then reads what a user would see and consumes
 * the started intent and the toast, so the next call reports only new ones. NfcReaderTest reuses
 * these helpers.
 */
package com.torsalor.nfcreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HexFormat;

/**
 * The start: plays the device. It launches Main2Activity with NFC on, scans each tag ID in -Dtags
 * while the app is in front and prints what the screen shows. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {

    @Test
    public void start() throws InterruptedException {
        ActivityController<Main2Activity> app = launch(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), true);
        System.out.println("launched: " + shown(app.get(), null));
        // Splitting on runs of spaces or commas can yield a leading empty token: " 04A1,8DB7"
        // gives an empty token, then "04A1" and "8DB7". The check below skips the empty one.
        for (String hexId : System.getProperty("tags", "").split("[\\s,]+")) {
            if (!hexId.isEmpty()) {
                System.out.println(hexId + ": " + scan(app, hexId));
            }
        }
    }

    static ActivityController<Main2Activity> launch(Intent intent, boolean nfcOn) throws InterruptedException {
        // The feature is declared before the adapter is fetched, so the activity finds NFC
        // present; only the enabled flag differs between on and off.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(nfcOn);
        ActivityController<Main2Activity> app = Robolectric.buildActivity(Main2Activity.class, intent).setup();
        awaitReply();
        return app;
    }

    static Intent tagIntent(String action, String hexId) {
        // parseHex throws on an odd number of digits or a non-hex character, so tag IDs must be
        // whole bytes, such as 04A1B2C3.
        byte[] id = HexFormat.of().parseHex(hexId);
        return new Intent(action).putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(id, new int[0], new Bundle[0], 0));
    }

    static String scan(ActivityController<Main2Activity> app, String hexId) throws InterruptedException {
        // The latest dialog is noted first, so shown reports an alert only if this scan opened a
        // new one.
        Dialog before = ShadowDialog.getLatestDialog();
        app.newIntent(tagIntent(NfcAdapter.ACTION_TAG_DISCOVERED, hexId));
        awaitReply();
        return shown(app.get(), before);
    }

    /** The loader is up until the reply has arrived on the main looper. */
    static void awaitReply() throws InterruptedException {
        // Runs up to 200 rounds of 50 ms, about 10 s in all. The sleep gives the network thread
        // time, and idle then runs whatever it posted to the main looper. If a reply never comes,
        // the loader stays up and shown reports it.
        for (int i = 0; i < 200 && loaderShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static boolean loaderShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // AlertDialogs count as results; any other dialog that is showing is taken to be the
            // CShowProgress spinner.
            if (!(dialog instanceof AlertDialog) && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** A loader still up, the screen opened, an alert newer than before and a toast, or "nothing". */
    static String shown(Activity activity, Dialog before) {
        String shown = loaderShowing() ? "; loader still up" : "";
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            shown += "; opened " + started.toUri(0);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog != before && dialog.isShowing()) {
            shown += "; alert " + ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText()
                    + ": " + ((TextView) dialog.findViewById(android.R.id.message)).getText();
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            shown += "; toast " + ShadowToast.getTextOfLatestToast();
            ShadowToast.reset();
        }
        // Each part starts with "; ", so substring(2) drops the first separator.
        return shown.isEmpty() ? "nothing" : shown.substring(2);
    }
}
