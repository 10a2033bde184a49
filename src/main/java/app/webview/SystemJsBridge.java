package app.webview;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import app.browser.BrowserApp;

public final class SystemJsBridge {
    public final SystemWebViewConfigurator owner;

    public static String blank() {
        return "";
    }

    public static void ignore(String a, String b) {
    }

    public SystemJsBridge(SystemWebViewConfigurator owner) {
        this.owner = owner;
        blank();
    }

    @JavascriptInterface
    public void down(String url, String fileName) {
        Activity activity = owner.activity;
        activity.runOnUiThread(new FileSaveTask(activity, fileName, url, 0));
        blank();
    }

    @JavascriptInterface
    public void getSource(String value) {
        blank();
        ignore("true", "true");
        if (!"true".equals(value)) {
            blank();
            if ("false".equals(value)) {
                BrowserApp.debugMode = "true".equals(value);
            }
        } else {
            BrowserApp.debugMode = "true".equals(value);
        }
        blank();
    }

    @JavascriptInterface
    public void openImage(String url) {
        blank();
    }
}
