package app.browser;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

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
        this.webView = (WebContainer) findViewById(R.id.web);
        this.webView.loadUrl(StringDecoder.decode(""));
        getWindow().setFormat(-3);
        this.webView.getView().setOverScrollMode(0);
        this.webView.addJavascriptInterface(new JsBridge(this), StringDecoder.decode(""));
        emptyString();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            if (getResources().getConfiguration().orientation != 2) {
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
