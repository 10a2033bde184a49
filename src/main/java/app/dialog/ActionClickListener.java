/*
 * Dispatches a dialog button click by the integer kind given at construction, casting the shared
 * payload to the type that kind expects. Kind 0 dismisses the dialog and starts an activity for
 * the File held in an ActionRunnable, kind 1 may end the process based on a string, and any other
 * kind opens a follow-up alert on a MainActivity. Callers must pair each kind with the matching
 * payload type, or the cast in onClick throws ClassCastException.
 */
package app.dialog;

import app.browser.MainActivity;
import app.browser.StringDecoder;
import app.web.ActionRunnable;
import app.webview.CancelClickListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; only 0 and 1 have their own branches, and every other value
     * takes the default branch.
     */
    public final int actionKind;
    /**
     * Its runtime type must match actionKind: ActionRunnable for 0, String for 1, MainActivity for
     * anything else.
     */
    public final Object payload;

    public ActionClickListener(int kind, Object data) {
        this.actionKind = kind;
        this.payload = data;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object payload = this.payload;

        switch (actionKind) {
            case 0: {
                ActionRunnable r = (ActionRunnable) payload;
                // Dismisses before launching, so the dialog is gone even if the launch below
                // fails.
                dialog.dismiss();
                try {
                    String action = StringDecoder.decode("");
                    Intent installation = new Intent(action);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Context context = (Context) r.data;
                        String packageName = ((Context) r.data).getPackageName();
                        Uri contentUri = FileProvider.getUriForFile(context, packageName + StringDecoder.decode(""), (File) r.target);
                        // setFlags replaces any earlier flags. NEW_TASK lets a non-Activity
                        // Context start the activity, and the read grant lets the receiving app
                        // open the content URI.
                        installation.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        installation.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        installation.setDataAndType(contentUri, DeviceInfo.mimeType((File) r.target));
                    } else {
                        installation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        installation.setDataAndType(Uri.fromFile((File) r.target), DeviceInfo.mimeType((File) r.target));
                    }
                    ((Context) r.data).startActivity(installation);
                } catch (ActivityNotFoundException anfe) {
                    // The error path needs r.data to be an Activity, not just a Context, and posts
                    // the toast to the UI thread.
                    Activity activity = (Activity) r.data;
                    String message = anfe.toString();
                    activity.runOnUiThread(new ErrorToastRunnable(activity, message, 0));
                }
                break;
            }

            case 1: {
                String regText = (String) payload;

                // Ends the whole process only when the text matches; otherwise the click does
                // nothing beyond the button's normal dismissal.
                if (regText.equals("")) System.exit(0);
                break;
            }

            default: {
                MainActivity h = (MainActivity) payload;
                AlertDialog dialog2 = new AlertDialog.Builder(h).create();
                dialog2.setMessage(StringDecoder.decode(""));
                dialog2.setTitle(StringDecoder.decode(""));
                // Non-cancelable, so back presses and outside touches do not close it; only its
                // button does.
                dialog2.setCancelable(false);
                // -2 is DialogInterface.BUTTON_NEGATIVE.
                dialog2.setButton(-2, StringDecoder.decode(""), new CancelClickListener(5));
                dialog2.show();
                break;
            }
        }
    }
}
