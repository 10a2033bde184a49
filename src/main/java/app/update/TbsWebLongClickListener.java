/*
 * Offers save, copy, share and cancel actions when an image in an SDK web view is long-pressed.
 * onLongClick requires storage permission first and accepts only image and image-anchor hit
 * results. It then checks the global long-press flag before showing a single-choice dialog whose
 * taps go to ContextMenuClickListener together with the hit result.
 */
package app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

import app.browser.MainActivity;
import app.browser.R;
import app.browser.webview.BaseWebView;
import app.config.AppConfig;

public final class TbsWebLongClickListener implements View.OnLongClickListener {

    public final BaseWebView webView;
    public final Activity activity;

    public TbsWebLongClickListener(Activity activity, BaseWebView webView) {
        this.activity = activity;
        this.webView = webView;
        blankText();
    }

    public static String blankText() {
        return "";
    }

    public static void traceEvent(String ctx, String detail) {
    }

    @Override
    public final boolean onLongClick(View v) {
        // Returning false, here or for non-image hits, leaves the long press unconsumed for the
        // view's default handling.
        if (!(((MainActivity) activity).checkStoragePermission())) {
            return false;
        }

        WebView.HitTestResult r = webView.getHitTestResult();
        switch (r.getType()) {
            case WebView.HitTestResult.IMAGE_TYPE:
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                break;
            default:
                return false;
        }

        // With the flag off, the press is still consumed, but no menu appears.
        if (!AppConfig.longPressEnabled) {
            return true;
        }
        AppHelper.requestPermissions(activity);
        String[] css = {
                activity.getString(R.string.save),
                activity.getString(R.string.copy),
                activity.getString(R.string.share),
                activity.getString(R.string.cancel)
        };

        int i = 0;
        final WebView.HitTestResult result = r;
        // Row 0 (save) starts checked, and the listener receives this object and the captured hit
        // result.
        AlertDialog alert = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(css, i, new ContextMenuClickListener(this,result))
                .create();
        alert.setCancelable(true);
        alert.setTitle(activity.getString(R.string.select_action));
        alert.show();
        return true;
    }
}
