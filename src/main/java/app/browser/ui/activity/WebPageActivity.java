/*
 * Shows a WebView under a dialog holding a progress bar, then loads a page. The WebViewClient
 * reports back through WebMessageHandler, which was built with this activity: message 101 with the
 * page title when a page finishes, and an empty message 102 when the main frame fails.
 */
package app.browser.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.config.AppConfig;
import app.update.WebMessageHandler;

/** Loads a page (its intent data, else the home page) behind a loading dialog; the handler closes it. */
public class WebPageActivity extends Activity {
    public Dialog loadingDialog;
    public WebView webView;
    public final WebMessageHandler handler = new WebMessageHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        loadingDialog = new Dialog(this);
        loadingDialog.setContentView(new ProgressBar(this));
        // Shown before loadUrl so the dialog covers the first load from its start.
        loadingDialog.show();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The title travels as the message's obj. onPageFinished can fire for each page
                // and redirect, so 101 may arrive several times.
                handler.obtainMessage(101, view.getTitle()).sendToTarget();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors on images, scripts and other subresources are ignored. This overload is
                // delivered only on API 23 and later.
                if (request.isForMainFrame()) {
                    handler.sendEmptyMessage(102);
                }
            }
        });
        Uri data = getIntent().getData();
        // With no intent data, for example a plain launch, the configured home page is loaded.
        webView.loadUrl(data != null ? data.toString() : AppConfig.homeUrl);
    }
}
