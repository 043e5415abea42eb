/*
 * Keeps at most one spinner dialog open across the app through a lazily created single instance.
 * Callers show it before work and must call hideProgress afterwards, because back presses and
 * outside touches cannot cancel the dialog.
 */
package com.torsalor.nfcreader.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * One shared progress loader: a dialog with a spinner.
 */
public class CShowProgress {

    private static CShowProgress instance;
    private Dialog dialog;

    public static CShowProgress getInstance() {
        if (instance == null) {
            instance = new CShowProgress();
        }
        return instance;
    }

    public void showProgress(Context context) {
        // A loader still up from an earlier call is closed, so none is left behind.
        hideProgress();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.show();
    }

    public void hideProgress() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the reference makes a second hideProgress do nothing.
            dialog = null;
        }
    }
}
