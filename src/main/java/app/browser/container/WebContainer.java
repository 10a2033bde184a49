package app.browser.container;

import android.content.Context;
import android.util.AttributeSet;

import app.browser.webview.BaseWebView;

/** The X5 web view that the layouts hold. */
public class WebContainer extends BaseWebView {
    public WebContainer(Context context) {
        super(context);
    }

    public WebContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
