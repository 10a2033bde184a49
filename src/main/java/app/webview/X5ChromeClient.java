/*
 * Chrome client for the smtt SDK's WebView, parallel to the platform client but bound to an
 * X5WebViewConfigurator. It reads and writes that object's customView, customViewCallback,
 * customViewContainer, progressValue and progress bar. onShowCustomView attaches the fullscreen
 * player to the decor view and stores its callback, and onHideCustomView undoes that and fires the
 * callback, so the two must stay paired. JavaScript alert, confirm and geolocation prompts become
 * dialogs, and permission requests are granted on the UI thread. Both file chooser entry points
 * hand their callbacks to MainActivity before opening the share dialog.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import app.browser.BrowserApp;
import app.browser.MainActivity;
import app.browser.DialogBuilderWrapper;
import app.browser.R;
import app.browser.StringDecryptor;
import app.config.AppConfig;
import app.update.MessageEvent;
import app.web.ActionRunnable;
import app.web.EventBusHolder;

import java.net.URL;

public final class X5ChromeClient extends WebChromeClient {

    public final X5WebViewConfigurator holder;

    public X5ChromeClient(X5WebViewConfigurator holder) {
        this.holder = holder;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        X5WebViewConfigurator config = holder;
        // With the bar already at 95 or more, a report of 40 or more finishes it to 100 over 100
        // ms. For example, progressValue 97 and newProgress 45 animate from 97 to 100.
        if (newProgress >= 40 && config.progressValue >= 95) {
            int currentProgress = config.progressValue;
            config.animateProgress(currentProgress, 100, 100);
        }
        // The bar is hidden at 40 and the WebView shown at 60, before the page finishes.
        if (newProgress >= 40 && config.progressBar.getVisibility() == View.VISIBLE) {
            config.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && config.webView.getVisibility() != View.VISIBLE) {
            config.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        X5WebViewConfigurator config = holder;

        // host may be null, in which case the title is not shown.
        MainActivity activity = config.host;
        if (activity != null) {
            activity.setUrlText(title);
        }
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // Posts event code 332341 on each fullscreen request, before any view work.
        EventBusHolder.getInstance().post(new MessageEvent(332341));

        String orientationSetting = AppConfig.orientationSetting;
        // debugMode becomes true exactly when orientationSetting is empty.
        BrowserApp.debugMode = "".equals(orientationSetting);
        BrowserApp.initialized = true;

        final X5WebViewConfigurator config = holder;
        final Activity currentActivity = config.activity;

        if (currentActivity instanceof MainActivity) {
            ((MainActivity) currentActivity).setFullScreen(true);
        }

        // With AppConfig.enabled set, the request is declined at once and nothing is attached,
        // which is why onHideCustomView does nothing in that case.
        if (AppConfig.enabled) {
            callback.onCustomViewHidden();
        } else {
            config.webView.setVisibility(View.GONE);
            // A view already shown blocks a new one. The new callback is told the view is hidden,
            // and the stored customView and callback stay.
            if (config.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                return;
            }
            // Detached from any earlier parent, since addView throws IllegalStateException for a
            // view that already has one.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            config.customView = view;
            ((ViewGroup) currentActivity.getWindow().getDecorView()).addView(config.customView, params);
            config.customViewCallback = callback;
        }
        // The cast to MainActivity is unchecked here, so showPopup assumes a MainActivity host.
        // The popup appears under the main menu button and a PopupDismissTimer is started on it.
        if (AppConfig.showPopup) {
            final MainActivity self = (MainActivity) currentActivity;
            PopupWindow popup = self.popupMenu;
            View anchor = self.findViewById(R.id.menu_main);
            popup.showAsDropDown(anchor);
            new PopupDismissTimer(popup).start();
        }
        super.onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        if (!AppConfig.enabled) {
            X5WebViewConfigurator config = holder;
            if (config.customView == null) {
                return;
            }
            String orientationSetting = AppConfig.orientationSetting;
            // An empty orientationSetting restores landscape; any other value restores portrait.
            int orientation = orientationSetting.equals("") ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            Activity currentActivity = config.activity;

            currentActivity.setRequestedOrientation(orientation);
            config.customView.setVisibility(View.GONE);
            ((ViewGroup) currentActivity.getWindow().getDecorView()).removeView(config.customView);
            config.customView = null;
            // customViewCallback was stored together with customView in onShowCustomView, so it is
            // set whenever this point is reached.
            config.customViewCallback.onCustomViewHidden();
            config.webView.setVisibility(View.VISIBLE);
            // Fullscreen returns to the configured default rather than simply turning off.
            if (currentActivity instanceof MainActivity) {
                ((MainActivity) currentActivity).setFullScreen(AppConfig.fullScreenDefault);
            }
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        X5WebViewConfigurator config = holder;
        // Inflated once per configurator and reused for later videos.
        if (config.customViewContainer == null) {
            config.customViewContainer = LayoutInflater.from(config.activity).inflate(R.layout.video_loading_progress, null);
        }
        View videoTest = config.customViewContainer;
        return videoTest;
    }


    @Override
    public void onPermissionRequest(PermissionRequest request) {
        Activity self = holder.activity;
        // ActionRunnable mode 2 grants every resource in the request.
        self.runOnUiThread(new ActionRunnable(this, 2, request));
    }

    @Override
    public boolean onJsAlert(WebView m_webView, String url, String message, JsResult result) {
        X5WebViewConfigurator config = holder;

        // Exceptions while building or showing the alert are swallowed. True is returned either
        // way, so the engine shows no alert of its own.
        try {
            Activity runOnUiThread = config.activity;
            Context context = config.activity;
            DialogBuilderWrapper mMessageDialog = new DialogBuilderWrapper(runOnUiThread);
            mMessageDialog.title = context.getString(R.string.dialog_title);
            mMessageDialog.message = message;

            String s1 = context.getString(R.string.dialog_button_confirm);
            // Kind 1 confirms and kind 0 cancels the result.
            X5JsResultClickListener jsResultClickListener = new X5JsResultClickListener(result, 1);

            mMessageDialog.positiveText = s1;
            mMessageDialog.positiveListener = jsResultClickListener;

            String s2 = context.getString(R.string.dialog_button_cancel);
            X5JsResultClickListener jsResultClickListener2 = new X5JsResultClickListener(result, 0);

            mMessageDialog.negativeText = s2;
            mMessageDialog.negativeListener = jsResultClickListener2;

            mMessageDialog.show();
        } catch (Exception e) {
        }

        return true;
    }

    @Override
    public boolean onJsConfirm(WebView m_webView, String url, String message, JsResult result) {
        DialogBuilderWrapper mMessageDialog = new DialogBuilderWrapper(holder.activity);
        Context context = holder.activity;
        mMessageDialog.title = context.getString(R.string.dialog_tips_title);

        mMessageDialog.message = message;
        String s1 = context.getString(R.string.dialog_button_confirm);
        // Confirm uses kinds 3 and 2, so the positive button gives the page's confirm() true and
        // the negative button gives false.
        X5JsResultClickListener jsresultclicklistener = new X5JsResultClickListener(result, 3);
        mMessageDialog.positiveText = s1;
        mMessageDialog.positiveListener = jsresultclicklistener;

        String s2 = context.getString(R.string.dialog_button_cancel);
        X5JsResultClickListener jsresultclicklistener2 = new X5JsResultClickListener(result, 2);
        mMessageDialog.negativeText = s2;
        mMessageDialog.negativeListener = jsresultclicklistener2;

        mMessageDialog.show();
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        String decoded = StringDecryptor.decode("");

        // The message is a decoded prefix, the host of the current page URL and a decoded suffix.
        // A MalformedURLException from a missing or malformed URL is swallowed, and then no dialog
        // appears.
        try {
            DialogBuilderWrapper messageDialog = new DialogBuilderWrapper(holder.activity);

            messageDialog.title = holder.activity.getString(R.string.dialog_title);
            StringBuilder sb = new StringBuilder(decoded);
            sb.append(new URL(holder.webView.getUrl()).getHost());
            sb.append(StringDecryptor.decode(""));
            messageDialog.message = sb.toString();
            String decodedPrompt = StringDecryptor.decode("");
            // The positive button passes the callback and origin to PositiveClickListener. The
            // negative button's CancelClickListener(0) is not given the callback.
            PositiveClickListener pl = new PositiveClickListener(callback, origin, 0);

            messageDialog.positiveText = decodedPrompt;
            messageDialog.positiveListener = pl;

            String decodedCancel = StringDecryptor.decode("");
            CancelClickListener cl = new CancelClickListener(0);


            messageDialog.negativeText = decodedCancel;
            messageDialog.negativeListener = cl;
            messageDialog.show();
        } catch (Exception e) {

        }
        // The superclass handler runs right after the dialog is shown, before the user picks
        // anything.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback filePathCallback, WebChromeClient.FileChooserParams params) {
        MainActivity activity = (MainActivity) holder.activity;
        // Each entry point fills a different MainActivity field, filePathCallbacks here and
        // fileCallback in openFileChooser, before opening the same share dialog.
        activity.filePathCallbacks = filePathCallback;
        activity.showShareDialog();
        return true;
    }

    @Override
    public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
        MainActivity activity = (MainActivity) holder.activity;
        activity.fileCallback = uploadMsg;
        activity.showShareDialog();
    }
}
