/*
 * A platform WebView subclass that keeps the MainActivity given to setWebViewPage. Both
 * constructors only pass their arguments to WebView.
 */
package app.browser.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import app.browser.MainActivity;

public class SystemWebView extends WebView {
    /**
     * Null until setWebViewPage is called.
     */
    public MainActivity page;

    public SystemWebView(Context context) {
        super(context);
    }

    public SystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWebViewPage(MainActivity page) {
        this.page = page;
    }
}
