/*
 * Offers save, copy, share and cancel actions when an image in a platform WebView is long-pressed.
 * onLongClick requires storage permission first and accepts only image and image-anchor hit
 * results. It then checks the global long-press flag before showing a single-choice dialog whose
 * taps go to a PositiveClickListener built with code 3 and the hit result.
 */
package app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import app.browser.MainActivity;
import app.browser.R;
import app.browser.webview.SystemWebView;
import app.config.AppConfig;
import app.webview.PositiveClickListener;

public final class WebLongClickListener implements View.OnLongClickListener {

    public final SystemWebView webView;
    public final Activity activity;

    public WebLongClickListener(Activity activity, SystemWebView webView) {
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

        android.webkit.WebView.HitTestResult r = webView.getHitTestResult();
        switch (r.getType()) {
            case android.webkit.WebView.HitTestResult.IMAGE_TYPE:
            case android.webkit.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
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
        final android.webkit.WebView.HitTestResult result = r;
        // Row 0 (save) starts checked, and the listener receives this object, code 3 and the
        // captured hit result.
        AlertDialog alert = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(css, i, new PositiveClickListener(this,3,result))
                .create();
        alert.setCancelable(true);
        alert.setTitle(activity.getString(R.string.select_action));
        alert.show();
        return true;
    }
}
