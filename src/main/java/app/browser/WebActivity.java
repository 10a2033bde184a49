/*
 * Shows a single WebContainer from its layout, loads a start page into it, and exposes a JsBridge
 * bound to this activity to page scripts under a fixed name. The window format is set to
 * translucent and overscroll is always allowed on the web view. A configuration change goes to the
 * superclass, and any exception it throws is printed rather than allowed to end the activity.
 */
package app.browser;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;

import app.browser.container.WebContainer;

public class WebActivity extends Activity {
    public WebContainer webView;

    public WebActivity() {
        emptyString();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
        // findViewById must run after setContentView, or it returns null and the calls below fail.
        this.webView = (WebContainer) findViewById(R.id.web);
        this.webView.loadUrl(StringDecoder.decode(""));
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        this.webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        this.webView.addJavascriptInterface(new JsBridge(this), StringDecoder.decode(""));
        emptyString();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                int orientation = getResources().getConfiguration().orientation;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static void noOpLog(String unused, String value) {
    }
}
