/*
 * One Runnable whose mode selects a UI-side action: granting a WebView permission request, loading
 * a URL, saving a download, forwarding a result to a callback, or showing a download-complete
 * dialog. Callers pass a target and data whose types must match the mode, because run casts them
 * without checks; a mismatched pair throws ClassCastException. Modes 10 and 11 post this same
 * instance, wrapped in a UiRunnable, to the main handler after a successful save.
 */
package app.web;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.PermissionRequest;

import app.browser.BrowserApp;
import app.browser.MainActivity;
import app.browser.R;
import app.browser.SystemDownloadListener;
import app.browser.TbsDownloadListener;
import app.browser.UiRunnable;
import app.dialog.ActionClickListener;
import app.webview.CancelClickListener;

import java.io.File;

import tasks.ResultCallback;

public final class ActionRunnable implements Runnable {
    public final int mode;
    public final Object target;
    public final Object data;

    public ActionRunnable(Object target, int mode, Object data) {
        this.mode = mode;
        this.target = target;
        this.data = data;
    }

    /**
     * Reorders the arguments so the callback becomes target and the result becomes data, and
     * ignores the boolean; mode 13 then delivers the result through onResult.
     */
    public ActionRunnable(ResultCallback callback, Object result, int mode, boolean unused) {
        this(callback, mode, result);
    }

    @Override
    public final void run() {
        switch (mode) {
            case 1: {
                PermissionRequest request = (PermissionRequest) data;
                // Grants every resource the page asked for, with no prompt to the user.
                request.grant(request.getResources());
                return;
            }
            case 2: {
                com.tencent.smtt.export.external.interfaces.PermissionRequest request =
                        (com.tencent.smtt.export.external.interfaces.PermissionRequest) data;
                request.grant(request.getResources());
                return;
            }
            case 9:
                ((MainActivity) target).loadUrl((String) data);
                return;
            case 10: {
                MainActivity host = ((TbsDownloadListener) target).host;
                // The follow-up is posted only when saveImageOrDownload returns true; a false
                // return ends the action with nothing shown.
                if (host.saveImageOrDownload(host.self, (String) data)) {
                    BrowserApp.mainHandler.post(new UiRunnable(4, this));
                }
                return;
            }
            case 11: {
                MainActivity host = ((SystemDownloadListener) target).host;
                if (host.saveImageOrDownload(host.self, (String) data)) {
                    BrowserApp.mainHandler.post(new UiRunnable(3, this));
                }
                return;
            }
            case 13:
                ((ResultCallback) target).onResult(data);
                return;
            // Any mode not matched above, such as 0 or 12, reaches this dialog. Its confirm button
            // hands this same runnable to ActionClickListener.
            default: {
                // the download-done dialog: target is the saved file, data the context
                Context context = (Context) data;
                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.download_complete_open))
                        .setMessage(((File) target).getName())
                        .setPositiveButton(context.getString(R.string.dialog_button_confirm), new ActionClickListener(0, this))
                        .setNegativeButton(context.getString(R.string.dialog_button_cancel), new CancelClickListener(1))
                        .create();
                dialog.show();
            }
        }
    }
}
