/*
 * Positive dialog button handler whose mode selects the action: grant geolocation, pass a URL to
 * the main activity, start an intent for a parsed URI, or save an image in the background. The
 * holder and target fields hold different types in each mode and are cast inside onClick, so
 * callers must pair each mode with matching objects.
 */
package app.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

import app.browser.MainActivity;
import app.browser.StringDecryptor;
import app.update.ImageSaveTask;
import app.update.UpdateChecker;
import app.update.WebLongClickListener;

public final class PositiveClickListener implements DialogInterface.OnClickListener {

    public final Object holder;
    public final Object target;

    public PositiveClickListener(Object holder, int mode, Object target) {
        this.kind = mode;
        this.holder = holder;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                ((GeolocationPermissionsCallback) target)
                        .invoke((String) holder, true, true);
                break;
            case 1:
                UpdateChecker updateHost = (UpdateChecker) target;
                MainActivity activity = updateHost.host;

                activity.saveImageOrDownload(activity, (String) holder);
                break;
            case 2:
                String data = (String) holder;
                Uri uri = Uri.parse(data);
                Intent scan = new Intent(StringDecryptor.decode(""), uri);

                ((MainActivity) target).startActivity(scan);

                dialog.dismiss();

                break;
            default:
                WebView.HitTestResult webResult = (WebView.HitTestResult) target;
                String picUrl = webResult.getExtra();

                // Any value of which below 3, including negative button codes, starts an
                // ImageSaveTask on a new thread with that value as an argument. Higher values only
                // cancel the dialog.
                if (which < 3) {
                    WebLongClickListener listener = (WebLongClickListener) holder;
                    Activity webhost = listener.activity;
                    ImageSaveTask task = new ImageSaveTask(picUrl, webhost, which, 0);
                    new Thread(task).start();
                }
                dialog.cancel();
                break;
        }
    }

    public final int kind;

    /**
     * The arguments come in a different order from the other constructor, and holder is always a
     * String.
     */
    public PositiveClickListener(Object target, String data, int mode) {
        this.kind = mode;
        this.target = target;

        this.holder = data;
    }
}
