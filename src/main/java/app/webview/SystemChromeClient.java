/*
 * Chrome client for the platform WebView that reads and writes shared state on its
 * SystemWebViewConfigurator: the fullscreen custom view and its callback, the cached video loading
 * view, and the progress value and bar. onShowCustomView and onHideCustomView must stay paired.
 * Show adds the player view to the window's decor view and stores its callback; hide removes the
 * view, restores orientation and visibility, and fires that callback. JavaScript alerts and
 * confirms become dialogs whose buttons settle the JsResult. Permission requests are granted on
 * the UI thread, and file chooser requests are handed to MainActivity.
 */
package app.webview;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.browser.BrowserApp;
import app.browser.DialogBuilderWrapper;
import app.browser.MainActivity;
import app.browser.R;
import app.browser.PopupCountdownTimer;
import app.config.AppConfig;
import app.update.MessageEvent;
import app.web.ActionRunnable;
import app.web.EventBusHolder;


public final class SystemChromeClient extends WebChromeClient {

    public final SystemWebViewConfigurator host;

    public SystemChromeClient(SystemWebViewConfigurator host) {
        this.host = host;
    }

    @Override
    public final View getVideoLoadingProgressView() {
        // Inflates the loading view once and returns the same instance on later calls.
        if (host.overlayView == null) {
            host.overlayView = LayoutInflater.from(host.activity).inflate(R.layout.video_loading_progress, null);
        }
        View view = host.overlayView;
        return view;
    }

    @Override
    public final void onHideCustomView() {
        // When extraScriptEnabled is set, onShowCustomView never attaches a view, so there is
        // nothing here to undo.
        if (!AppConfig.extraScriptEnabled) {
            if (host.customView == null) {
                return;
            }
            String orientation = AppConfig.orientation;
            // Any orientation value other than exactly "false" restores portrait; "false" restores
            // landscape.
            host.activity.setRequestedOrientation(!orientation.equals("false") ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            host.customView.setVisibility(View.GONE);
            ((ViewGroup) host.activity.getWindow().getDecorView()).removeView(host.customView);
            host.customView = null;
            // Tells the WebView that the fullscreen view is gone, using the callback stored by
            // onShowCustomView together with customView.
            host.customViewCallback.onCustomViewHidden();
            host.webView.setVisibility(View.VISIBLE);
            Activity activity = host.activity;
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).setFullScreen(AppConfig.fullScreenDefault);
            }
        }
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Any exception while building or showing the dialog is swallowed. True is still returned,
        // so the WebView shows no default alert of its own.
        try {
            Activity activity = host.activity;
            DialogBuilderWrapper builderWrapper = new DialogBuilderWrapper(activity);
            builderWrapper.title = activity.getString(R.string.dialog_title);
            builderWrapper.message = message;
            builderWrapper.positiveText = activity.getString(R.string.dialog_button_confirm);
            // Kind 1 confirms and kind 0 cancels, so either button ends the alert.
            builderWrapper.positiveListener = new SystemJsResultClickListener(result, 1);
            builderWrapper.negativeText = activity.getString(R.string.dialog_button_cancel);
            builderWrapper.negativeListener = new SystemJsResultClickListener(result, 0);
            builderWrapper.show();
        } catch (Exception unused) {
        }
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        DialogBuilderWrapper builderWrapper = new DialogBuilderWrapper(host.activity);
        Activity activity = host.activity;
        builderWrapper.title = activity.getString(R.string.dialog_tips_title);
        builderWrapper.message = message;
        builderWrapper.positiveText = activity.getString(R.string.dialog_button_confirm);
        // Kinds 3 and 2 map the positive button to confirm and the negative button to cancel, so
        // the page's confirm() returns true or false.
        builderWrapper.positiveListener = new SystemJsResultClickListener(result, 3);
        builderWrapper.negativeText = activity.getString(R.string.dialog_button_cancel);
        builderWrapper.negativeListener = new SystemJsResultClickListener(result, 2);
        builderWrapper.show();
        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        // Posted to the UI thread, where ActionRunnable mode 1 grants all the requested resources.
        host.activity.runOnUiThread(new ActionRunnable(this, 1, permissionRequest));
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        // Once the animated bar has reached 95 and the page reports at least 40, the bar runs to
        // 100 over 100 ms. For example, progressValue 95 and newProgress 50 animate from 95 to
        // 100.
        int i = host.progressValue;
        if (i >= 95 && newProgress >= 40) {
            host.animateProgress(i, 100, 100);
        }
        if (newProgress >= 40 && host.progressBar.getVisibility() == View.VISIBLE) {
            host.progressBar.setVisibility(View.GONE);
        }
        // The WebView becomes visible at 60, even if onPageFinished has not fired yet.
        if (newProgress >= 60 && host.webView.getVisibility() != View.VISIBLE) {
            host.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        MainActivity mainActivity = host.host;
        if (mainActivity != null) {
            mainActivity.setUrlText(title);
        }
    }

    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Each fullscreen request posts event code 332341 to the bus before any view work.
        EventBusHolder.getInstance().post(new MessageEvent(332341));
        String orientation = AppConfig.orientation;
        // debugMode becomes true only when orientation is exactly "true".
        BrowserApp.debugMode = "true".equals(orientation);
        BrowserApp.initialized = true;
        Activity activity = host.activity;
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setFullScreen(true);
        }
        if (AppConfig.extraScriptEnabled) {
            callback.onCustomViewHidden();
        } else {
            host.webView.setVisibility(View.GONE);
            // A second show while a custom view is already attached is refused. The new callback
            // is told the view is hidden, and the stored view and callback stay.
            if (host.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                return;
            }
            // The view is detached first because a View can have only one parent; adding it to the
            // decor view would otherwise throw IllegalStateException.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            host.customView = view;
            ((ViewGroup) activity.getWindow().getDecorView()).addView(host.customView, params);
            host.customViewCallback = callback;
        }
        // Requires the activity to be a MainActivity. The popup menu is anchored under the main
        // menu button and handed to PopupCountdownTimer.
        if (AppConfig.showPopup) {
            MainActivity mainActivity = (MainActivity) activity;
            PopupWindow popupMenu = mainActivity.popupMenu;
            popupMenu.showAsDropDown(mainActivity.findViewById(R.id.menu_main));
            new PopupCountdownTimer(popupMenu).start();
        }
        super.onShowCustomView(view, callback);
    }

    /**
     * Stores the callback in MainActivity.webFileCallback and opens the share dialog. Returning
     * true claims the request, so the WebView waits on that callback.
     */
    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        MainActivity mainActivity = (MainActivity) host.activity;
        mainActivity.webFileCallback = valueCallback;
        mainActivity.showShareDialog();
        return true;
    }
}
