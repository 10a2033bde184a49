/*
 * Object exposed to page JavaScript in the platform WebView. Interface methods are called on a
 * WebView background thread, so down moves to the UI thread before starting the file save.
 */
package app.webview;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import app.browser.BrowserApp;

public final class SystemJsBridge {
    public final SystemWebViewConfigurator owner;

    public SystemJsBridge(SystemWebViewConfigurator owner) {
        this.owner = owner;
    }

    @JavascriptInterface
    public void down(String url, String fileName) {
        Activity activity = owner.activity;
        activity.runOnUiThread(new FileSaveTask(activity, fileName, url, 0));
    }

    /**
     * Only the exact strings "true" and "false" change debugMode; any other value leaves it as it
     * was.
     */
    @JavascriptInterface
    public void getSource(String value) {
        if (!"true".equals(value)) {
            if ("false".equals(value)) {
                BrowserApp.debugMode = "true".equals(value);
            }
        } else {
            BrowserApp.debugMode = "true".equals(value);
        }
    }

    @JavascriptInterface
    public void openImage(String url) {
    }
}
