/*
 * Exposes methods that page JavaScript can call once the configurator registers an instance on its
 * web view: one sets the app-wide debug flag, and one hands a file save to the UI thread.
 */
package app.webview;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import app.browser.BrowserApp;
import app.browser.MainActivity;

public final class X5JsBridge {

    public final X5WebViewConfigurator holder;

    public X5JsBridge(X5WebViewConfigurator holder) {
        this.holder = holder;
    }

    @JavascriptInterface
    public void getSource(String isDebug) {
        // Only the exact strings "true" and "false" change the flag; null or any other value
        // leaves it as it was.
        if ("true".equals(isDebug)) {
            BrowserApp.debugMode = "true".equals(isDebug);
        } else {
            if ("false".equals(isDebug)) {
                BrowserApp.debugMode = "true".equals(isDebug);
            }
        }
    }

    @JavascriptInterface
    public void down(String url, String suffix) {
        Activity self = holder.activity;
        // Throws ClassCastException if the configurator's activity is not a MainActivity.
        MainActivity main = (MainActivity) self;
        main.runOnUiThread(new FileSaveTask(self, suffix, url, 1));
    }

    @JavascriptInterface
    public void openImage(String img) {
    }
}
