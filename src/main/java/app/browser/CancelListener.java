/*
 * Passes a dialog's cancel, by back press or a touch outside it, to the owning activity so that
 * its pending file chooser request is ended.
 */
package app.browser;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final MainActivity activity;

    public CancelListener(MainActivity activity) {
        this.activity = activity;
        emptyString();
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.cancelFileChooser();
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static void noOpLog(String unused, String value) {
    }
}
