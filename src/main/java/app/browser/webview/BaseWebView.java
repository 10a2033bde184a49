/*
 * An X5 WebView subclass that keeps the MainActivity given to setWebViewPage. Both constructors
 * only pass their arguments to WebView.
 */
package app.browser.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

import app.browser.MainActivity;

public class BaseWebView extends WebView {
    /**
     * Null until setWebViewPage is called.
     */
    public MainActivity page;

    public BaseWebView(Context context) {
        super(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWebViewPage(MainActivity page) {
        this.page = page;
    }
}
