/*
 * When run, shows its text as a short toast for the activity. Posting it to a thread with a looper
 * is the caller's job. The kind field is never read.
 */
package app.dialog;

import android.app.Activity;
import android.widget.Toast;

public final class ErrorToastRunnable implements Runnable {
    public final Activity activity;
    public final String text;
    public final int kind;

    public ErrorToastRunnable(Activity activity, String text, int kind) {
        this.activity = activity;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
