/*
 * Wires one platform WebView and its progress bar into the app. The constructor creates the mode 0
 * page-load client and the chrome client around this object, exposes a JavaScript bridge, restores
 * the saved text zoom and applies fixed WebSettings. After that, this object is the shared state
 * those clients change: customView and customViewCallback for fullscreen video, overlayView for
 * the loading view, and progressValue with progressAnimator for the top bar. The clients are
 * attached as the last step, after every setting.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import app.browser.BrowserApp;
import app.browser.MainActivity;
import app.browser.StringDecoder;
import app.browser.webview.SystemWebView;
import app.update.AppHelper;
import app.config.AppConfig;


public final class SystemWebViewConfigurator {
    /**
     * Non-null only while a fullscreen view is attached to the decor view.
     */
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public View overlayView;
    public final Activity activity;
    public final MainActivity host;
    public final ProgressBar progressBar;
    public final WebSettings settings;
    public final SystemWebView webView;
    /**
     * Set to 0 when a URL loads in place. SystemChromeClient reads it to decide when to finish the
     * bar at 100.
     */
    public int progressValue = 0;
    public ValueAnimator progressAnimator;


    public SystemWebViewConfigurator(MainActivity host, SystemWebView webView, ProgressBar progressBar, Activity activity) {
        SystemPageLoadClient webViewClient = new SystemPageLoadClient(0, this);
        SystemChromeClient chromeClient = new SystemChromeClient(this);
        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.activity = activity;
        final WebSettings settings2 = webView.getSettings();
        this.settings = settings2;
        SystemJsBridge jsBridge = new SystemJsBridge(this);
        webView.addJavascriptInterface(jsBridge, StringDecoder.decode(""));
        this.settings.setBlockNetworkImage(false);
        // The zoom lookup needs the application instance; without it, construction fails with
        // IllegalStateException.
        Context context = BrowserApp.instance;
        if (context == null) {
            throw new IllegalStateException();
        }
        int f = AppHelper.textZoom;
        SharedPreferences prefs = AppHelper.prefs;
        if (prefs == null) {
            AppHelper.prefs = context.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences prefs2 = AppHelper.prefs;
        // The current AppHelper.textZoom is the fallback when nothing is stored. A stored value
        // below 50 is treated as invalid, replaced with 100 and written back, so a saved 30
        // becomes 100 from then on.
        if ((AppHelper.textZoom = prefs2.getInt("", f)) < 50) {
            AppHelper.textZoom = 100;
            Context context3 = BrowserApp.instance;
            if (context3 == null) {
                throw new IllegalStateException();
            }
            int f2 = AppHelper.textZoom;
            if (AppHelper.prefs == null) {
                AppHelper.prefs = context3.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }
            // commit writes synchronously on this thread, unlike apply.
            AppHelper.prefs.edit().putInt("", f2).commit();
        }
        this.settings.setTextZoom(AppHelper.textZoom);
        WebSettings settings3 = webView.getSettings();
        settings3.setJavaScriptEnabled(true);
        settings3.setJavaScriptCanOpenWindowsAutomatically(true);
        settings3.setAllowFileAccess(true);
        settings3.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings3.setSupportZoom(false);
        settings3.setBuiltInZoomControls(false);
        settings3.setDisplayZoomControls(false);
        settings3.setUseWideViewPort(true);
        settings3.setSupportMultipleWindows(false);
        settings3.setLoadWithOverviewMode(true);
        String userAgent = AppConfig.userAgent;
        if (!"".equals(userAgent)) {
            settings3.setUserAgentString(AppConfig.userAgent);
        }
        // Compatibility mode lets an HTTPS page load some HTTP content, such as images, instead of
        // blocking all of it.
        settings3.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // LOAD_DEFAULT uses cached responses according to HTTP cache headers; LOAD_NO_CACHE always
        // goes to the network.
        if (AppConfig.cacheEnabled) {
            settings3.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings3.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        settings3.setDatabaseEnabled(true);
        settings3.setDomStorageEnabled(true);
        settings3.setGeolocationEnabled(true);
        settings3.setPluginState(WebSettings.PluginState.ON_DEMAND);
        Context context5 = webView.getContext().getApplicationContext();
        context5.getDir(StringDecoder.decode(""), Context.MODE_MULTI_PROCESS).getPath();
        Context context6 = webView.getContext();
        String path = context6.getDir(StringDecoder.decode(""), Context.MODE_MULTI_PROCESS).getPath();
        settings3.setDatabasePath(path);
        settings3.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings3.setLoadsImagesAutomatically(true);
        settings3.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
    }

    public final void animateProgress(int from, int to, int duration) {
        // A running animator loses its update listeners before cancel, so its values stop reaching
        // the bar; cancel still notifies its end listener.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        // A fresh animator eases from the first value to the second with deceleration. For
        // example, (0, 95, 400) slows toward 95 over 400 ms, and (95, 100, 100) finishes quickly.
        progressAnimator = ValueAnimator.ofInt(from, to);
        progressAnimator.addUpdateListener(new ProgressUpdateListener(0, this));
        progressAnimator.addListener(new AnimatorEndListener(0, this));
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }
}
