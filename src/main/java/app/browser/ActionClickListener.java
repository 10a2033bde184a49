/*
 * Routes clicks from the main screen's controls to actions on the owning activity, with the action
 * chosen by an integer id fixed at construction. Each control gets its own listener instance. The
 * switch in onClick covers several kinds of action: showing or hiding the full-screen web
 * container, back, forward and reload in whichever web view backs the current container,
 * orientation changes, cancelling the download, a camera check before opening a page activity, and
 * a reset of one stored value. Every action reads and changes fields of the same activity, so they
 * act on the views and the download task that other listeners also touch.
 */
package app.browser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import app.browser.ui.activity.WebPageActivity;
import app.browser.container.WebContainer;
import app.update.AppHelper;
import app.update.ConfigStore;

import request.PermissionRequester;

import java.util.Hashtable;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value outside 0 to 13 falls to the default branch, which
     * does the same as id 0.
     */
    public final int actionId;
    public final MainActivity target;

    public ActionClickListener(MainActivity target, int actionId) {
        this.actionId = actionId;
        this.target = target;
        emptyString();
    }

    @Override
    public final void onClick(View view) {
        boolean hasCamera;
        Camera camera;
        MainActivity activity = this.target;
        switch (this.actionId) {
            case 0:
                activity.fullWebContainer.setVisibility(View.VISIBLE);
                activity.webView.loadUrl(StringDecoder.decode(""));
                break;
            case 1:
                activity.fullWebContainer.setVisibility(View.GONE);
                break;
            // Ids 2 and 3 both cancel the running download and re-enable the left button while
            // disabling the middle one, reversing what DownloadClickListener sets when a download
            // starts; only id 2 also hides the bottom bar.
            case 2:
                activity.leftButton.setEnabled(true);
                activity.middleButton.setEnabled(false);
                if (activity.downloadTask != null) {
                    activity.downloadTask.cancel();
                }
                activity.bottomBar.setVisibility(View.GONE);
                break;
            case 3:
                activity.leftButton.setEnabled(true);
                activity.middleButton.setEnabled(false);
                if (activity.downloadTask != null) {
                    activity.downloadTask.cancel();
                }
                break;
            case 4:
                // The container's type decides which web view navigates: x5WebView for a
                // WebContainer, systemWebView otherwise; history only moves when that view reports
                // it can go back.
                if (activity.currentContainer instanceof WebContainer) {
                    if (activity.currentContainer != null && activity.x5WebView.canGoBack()) {
                        activity.x5WebView.goBack();
                    }
                } else if (activity.currentContainer != null && activity.systemWebView.canGoBack()) {
                    activity.systemWebView.goBack();
                }
                break;
            case 5:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 6:
                if (activity.currentContainer instanceof WebContainer) {
                    if (activity.currentContainer != null && activity.x5WebView.canGoForward()) {
                        activity.x5WebView.goForward();
                    }
                } else if (activity.currentContainer != null && activity.systemWebView.canGoForward()) {
                    activity.systemWebView.goForward();
                }
                break;
            case 7:
                // Reload has no guard and runs on whichever web view the container type selects.
                if (activity.currentContainer instanceof WebContainer) {
                    activity.x5WebView.reload();
                    break;
                } else {
                    activity.systemWebView.reload();
                    break;
                }
            case 8:
                // Id 8 reloads by passing the stored currentUrl back through the activity's
                // loadUrl, and does nothing while no container is set.
                if (activity.currentContainer != null) {
                    activity.loadUrl(activity.currentUrl);
                    break;
                }
                break;
            case 9:
                activity.handleBackPress();
                break;
            case 10:
                String[] perms = {StringDecoder.decode("")};
                // On Android 6.0 and later the permission is requested only when it is not yet
                // granted; the camera probe below runs straight after the request call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !AppHelper.hasPermissions(activity, perms) && activity != null && !AppHelper.hasPermissions(activity, perms)) {
                    PermissionRequester.request(activity, perms);
                }
                try {
                    // Camera.open throws or returns null when no camera can be opened, and both
                    // cases lead to the no-camera toast instead of starting WebPageActivity.
                    camera = Camera.open();
                    hasCamera = camera != null;
                } catch (Exception e) {
                    hasCamera = false;
                    camera = null;
                }
                if (hasCamera && camera != null) {
                    // The probe releases the camera at once so the activity opened next can use
                    // it.
                    camera.release();
                }
                if (hasCamera) {
                    activity.startActivity(new Intent(activity, WebPageActivity.class));
                } else {
                    Toast.makeText(activity, activity.getString(R.string.no_camera), Toast.LENGTH_SHORT).show();
                }
                break;
            case 11:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 12:
                AppHelper.showToast(activity, activity.getString(R.string.force_update));
                break;
            case 13:
                activity.webContainer.setVisibility(View.GONE);
                // Id 13 writes the same key with an empty value to the in-memory ConfigStore table
                // and to shared preferences so both copies agree; commit writes synchronously
                // before the home page reloads and the startup permissions are requested again.
                Hashtable values = ConfigStore.values;
                String key = StringDecoder.decode("");
                values.put(key, "");
                SharedPreferences prefs = activity.getSharedPreferences(StringDecoder.decode(""), 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(key, "");
                editor.commit();
                activity.loadHomePage();
                activity.requestStartupPermissions();
                break;
            default:
                activity.fullWebContainer.setVisibility(View.VISIBLE);
                activity.webView.loadUrl(StringDecoder.decode(""));
                break;
        }
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static void noOpLog(String unused, String value) {
    }
}
