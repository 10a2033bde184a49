/*
 * Handles button and item presses in the main activity's dialogs, with the branch chosen by an
 * action code fixed at construction and the target object cast to the type that code expects.
 * Codes 0 and 1 dismiss the dialog and then start an intent or request permissions. Code 2 serves
 * a three-item chooser whose tapped index picks between taking a photo and two content pickers.
 * Code 3 finishes the activity, and any other code reads a URL from a ResolveRunnable and starts
 * downloading it.
 */
package app.browser;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import app.update.AppHelper;

import request.PermissionRequester;

import java.io.File;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int action;
    /**
     * The type depends on action: MainActivity for codes 0 to 3, ResolveRunnable for any other
     * code; a mismatched pair fails with ClassCastException.
     */
    public final Object target;

    public DialogActionListener(int action, Object target) {
        this.action = action;
        this.target = target;
        emptyString();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object target = this.target;
        switch (this.action) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                dialog.dismiss();
                activity.startActivity(new Intent(StringDecoder.decode("")));
                emptyString();
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) target;
                dialog.dismiss();
                String[] texts = MainActivity.shareTexts;
                PermissionRequester.request(activity, texts);
                emptyString();
                return;
            }
            case 2: {
                MainActivity activity = (MainActivity) target;
                // which is the index of the tapped item; indices other than 0, 1 and 2 start
                // nothing.
                switch (which) {
                    case 0: {
                        emptyString();
                        String captureAction = StringDecoder.decode("");
                        // The name is the current time in milliseconds plus a suffix, so each
                        // capture gets a fresh file in the app's files directory; missing parent
                        // directories are created, and an existing file is deleted.
                        File imageFile = new File(activity.getFilesDir(), System.currentTimeMillis() + StringDecoder.decode(""));
                        if (!imageFile.exists()) {
                            imageFile.getParentFile().mkdirs();
                        } else if (imageFile.exists()) {
                            imageFile.delete();
                        }
                        try {
                            Intent captureIntent = new Intent(captureAction);
                            // The URI's authority is built from the package name; it is kept on
                            // the activity so the result for request code 11 can find the photo,
                            // and any failure shows its message and ends the chooser so it does
                            // not stay waiting.
                            Uri uri = activity.cameraImageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + StringDecoder.decode(""), imageFile);
                            emptyString();
                            captureIntent.putExtra(StringDecoder.decode(""), uri);
                            activity.startActivityForResult(captureIntent, 11);
                            break;
                        } catch (Exception e) {
                            AppHelper.showToast(activity, e.getMessage());
                            activity.cancelFileChooser();
                            break;
                        }
                    }
                    case 1: {
                        String chooserTitle = StringDecoder.decode("");
                        Intent getContentIntent = new Intent(StringDecoder.decode(""));
                        emptyString();
                        getContentIntent.addCategory(StringDecoder.decode(""));
                        emptyString();
                        getContentIntent.setType(StringDecoder.decode(""));
                        // Both picker branches use request code 10000, so the result handler
                        // cannot tell them apart by code.
                        activity.startActivityForResult(Intent.createChooser(getContentIntent, chooserTitle), 10000);
                        break;
                    }
                    case 2: {
                        String chooserTitle = StringDecoder.decode("");
                        emptyString();
                        Intent intent = new Intent(StringDecoder.decode(""));
                        emptyString();
                        intent.setType("");
                        activity.startActivityForResult(Intent.createChooser(intent, chooserTitle), 10000);
                        break;
                    }
                }
                emptyString();
                return;
            }
            case 3:
                ((MainActivity) target).finish();
                emptyString();
                return;
            default: {
                // The ResolveRunnable's extra is the download URL and its target is the activity
                // whose bottom bar is shown.
                ResolveRunnable task = (ResolveRunnable) target;
                String downloadUrl = (String) task.extra;
                MainActivity activity = (MainActivity) task.target;
                activity.bottomBar.setVisibility(View.VISIBLE);
                activity.leftButton.setOnClickListener(new DownloadClickListener(activity, downloadUrl));
                // The click runs the new DownloadClickListener at once, so the download starts
                // without a tap; the right button (id 2) then cancels and hides the bar, and the
                // middle button (id 3) only cancels.
                activity.leftButton.performClick();
                activity.rightButton.setOnClickListener(new ActionClickListener(activity, 2));
                activity.middleButton.setOnClickListener(new ActionClickListener(activity, 3));
                dialog.dismiss();
                emptyString();
                return;
            }
        }
    }

    public static String emptyString() {
        return "";
    }

    public static void noOpLog(String unused, String value) {
    }
}
