package app.update;

import android.content.DialogInterface;

/** The notice dialog's exit button: closes the notice when it may be cancelled, else ends the app. */
public final class CancelListener implements DialogInterface.OnClickListener {
    public final boolean cancelable;

    public CancelListener(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (cancelable) {
            dialog.dismiss();
        } else {
            System.exit(0);
        }
    }
}
