/*
 * Sets up an X5 web view and its progress bar for a browsing screen, and keeps the state that the
 * page and chrome clients read back through their holder. The constructor builds the page client
 * in mode 0, the chrome client and the JavaScript bridge, all pointing at this object. It then
 * applies the saved text zoom and the JavaScript, storage, cache and focus settings, and installs
 * the two clients last. The page client calls animateProgress when a load is accepted, and each
 * call replaces any running progress animation.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import app.browser.BrowserApp;
import app.browser.MainActivity;
import app.browser.StringDecoder;
import app.browser.webview.BaseWebView;
import app.config.AppConfig;
import app.update.AppHelper;


public final class X5WebViewConfigurator {
    public final BaseWebView webView;
    public final ProgressBar progressBar;
    /**
     * host receives URL-bar updates and may be null, which the page client checks. activity starts
     * intents and serves the bridge, which casts it to MainActivity.
     */
    public final MainActivity host;
    public final Activity activity;
    public final WebSettings webSettings;
    public ValueAnimator progressAnimator;
    /**
     * The page client sets this back to 0 at the start of each in-view load.
     */
    public int progressValue=0;
    public View customView;
    public View customViewContainer;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;

    public X5WebViewConfigurator(MainActivity h, BaseWebView w, ProgressBar pg, Activity a) {
        // The clients only store this reference here and read its fields in their callbacks, which
        // first get a chance to run once the clients are installed at the end of the constructor.
        X5PageLoadClient webViewClient = new X5PageLoadClient(0, this);
        X5ChromeClient chromeClient = new X5ChromeClient(this);
        this.host = h;
        this.webView = w;
        this.progressBar = pg;
        this.activity = a;
        this.webSettings = webView.getSettings();
        final X5JsBridge jsBridge = new X5JsBridge(this);
        // Page scripts reach X5JsBridge under the decoded interface name.
        webView.addJavascriptInterface(jsBridge, StringDecoder.decode(""));


        webSettings.setBlockNetworkImage(false);

        Context en = BrowserApp.instance;
        // A missing application instance is treated as a fatal setup error.
        if(en==null) throw new IllegalStateException();
        // The current static zoom is the fallback when nothing has been stored yet.
        int t = AppHelper.textZoom;
        // The preferences are opened once and cached in AppHelper.prefs for later callers.
        if (AppHelper.prefs==null) AppHelper.prefs = en.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        // Restore the saved text zoom; values below 50 are reset to 100 and stored
        if ((AppHelper.textZoom = AppHelper.prefs.getInt("", t)) < 50)
        {
            AppHelper.textZoom = 100;
            if((en = BrowserApp.instance) == null) throw new IllegalStateException();
            t = AppHelper.textZoom;
            if (AppHelper.prefs==null) AppHelper.prefs = en.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            AppHelper.prefs.edit().putInt("", t).commit();
        }
        // Example: a stored 30 becomes 100 and is written back; a stored 150 is applied unchanged.
        webSettings.setTextZoom(AppHelper.textZoom);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);//程序可以访问文件
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);//将图片调整到适合WebView的大小
        settings.setSupportMultipleWindows(false);//多窗口
        settings.setLoadWithOverviewMode(true);

        //Block non-secure scripts and frames on secure pages
        settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        String s1 = AppConfig.userAgent;
        if (!"".equals(s1)) settings.setUserAgentString(AppConfig.userAgent);

        // Use the cache only when it is enabled in the config
        if (AppConfig.cacheEnabled)
        {settings.setCacheMode(WebSettings.LOAD_DEFAULT); }

        else {settings.setCacheMode(WebSettings.LOAD_NO_CACHE); }

        //二级缓存：本地缓存(如localStorage)
        settings.setDatabaseEnabled(true);//数据库存储API是否可用
        settings.setDomStorageEnabled(true);//DOM Storage是否可用
        settings.setGeolocationEnabled(true);

        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // The application cache follows the same flag as the HTTP cache mode, with Long.MAX_VALUE
        // as its size limit and its own private directory; the database path uses a second private
        // directory.
        settings.setAppCacheEnabled(AppConfig.cacheEnabled);
        long cacheSize = Long.MAX_VALUE;
        settings.setAppCacheMaxSize(cacheSize);
        String cacheDirPath = webView.getContext().getApplicationContext().getDir(StringDecoder.decode(""), Context.MODE_MULTI_PROCESS).getPath();
        settings.setAppCachePath(cacheDirPath);
        //设置数据库缓存路径
        String databasePath = webView.getContext().getDir(StringDecoder.decode(""), Context.MODE_MULTI_PROCESS).getPath();
        settings.setDatabasePath(databasePath);

        //Block non-secure scripts and frames on secure pages
        settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // These engine-specific options are set only when an X5 extension is available.
        if(webView.getX5WebViewExtension() != null)
        {
            Bundle data = new Bundle();
            data.putBoolean(StringDecoder.decode(""), true);
            data.putBoolean(StringDecoder.decode(""), false);
            data.putInt(StringDecoder.decode(""), 1);
            webView.getX5WebViewExtension().invokeMiscMethod(StringDecoder.decode(""), data);
        }


        IX5WebViewExtension x5WebViewExtension = webView.getX5WebViewExtension();
        if (x5WebViewExtension != null)
        {x5WebViewExtension.setScrollBarFadingEnabled(false);}// Keep the scrollbar from fading out

        // Enabling and focusing the view lets it take key input as soon as it is shown.
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();

        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);

        // The clients go in last, so no callback reaches this object before its settings are
        // applied.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
    }


    public final void animateProgress(int from, int to, int duration) {

        // Only a running animator is stopped. Its update listeners are removed first, but its end
        // listener stays, so cancel still reaches that listener.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }

        // Example: animateProgress(0, 95, 400) yields ints from 0 to 95 over 400 ms, fast at first
        // and slowing near 95; each call leaves the previous animator object behind.
        progressAnimator = ValueAnimator.ofInt(from, to);
        progressAnimator.addUpdateListener(new ProgressUpdateListener(1, this));
        progressAnimator.addListener(new AnimatorEndListener(1, this));
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }
}
