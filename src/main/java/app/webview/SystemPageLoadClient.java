/*
 * WebViewClient shared by two kinds of owner, chosen by mode. Mode 0 drives a
 * SystemWebViewConfigurator's progress bar and URL text, and any other mode serves MainActivity
 * directly. For MainActivity, onPageFinished schedules a delayed message, refreshes the navigation
 * buttons and injects scripts, while shouldOverrideUrlLoading sorts URLs into in-view loads,
 * external opens or a share hand-off. For the configurator, each load kept in the view restarts
 * the progress animation from 0 toward 95, which SystemChromeClient later completes to 100. SSL
 * errors are cancelled in both modes.
 */
package app.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.browser.MainActivity;
import app.browser.StringDecryptor;
import app.config.AppConfig;

public final class SystemPageLoadClient extends WebViewClient {

    // 0: owner is a SystemWebViewConfigurator; any other value: owner is a MainActivity
    public final int mode;
    /**
     * Cast in every callback according to mode; an owner of the wrong type throws
     * ClassCastException.
     */
    public final Object owner;

    public SystemPageLoadClient(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onPageFinished(final WebView view, String url) {
        switch (this.mode) {
            case 0: {
                SystemWebViewConfigurator owner = (SystemWebViewConfigurator) this.owner;
                // Hides the bar and shows the view even if the progress callbacks never reached 40
                // or 60.
                owner.progressBar.setVisibility(View.GONE);
                owner.webView.setVisibility(View.VISIBLE);
                if (owner.host != null) {
                    owner.host.setUrlText(view.getTitle());
                }
                super.onPageFinished(view, url);
                return;
            }
            default: {
                super.onPageFinished(view, url);
                MainActivity mainActivity = (MainActivity) this.owner;
                // Message 0 reaches messageHandler five seconds after each finished page, so
                // repeated loads queue repeated messages.
                mainActivity.messageHandler.sendEmptyMessageDelayed(0, 5000L);
                // Build.VERSION.SDK is the API level as a string; it is parsed here so it can be
                // compared with JELLY_BEAN (16).
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    mainActivity.updateNavButtons();
                }
                String customScript = AppConfig.customScript;
                // An empty customScript skips injection. A null callback discards the script's
                // result.
                if (!"".equals(customScript)) {
                    mainActivity.systemWebView.evaluateJavascript(AppConfig.customScript, null);
                }
                if (!AppConfig.injectEnabled) {
                    WebView webView = mainActivity.systemWebView;
                    webView.evaluateJavascript(StringDecryptor.decode(""), null);
                }
                // The final script is built from a decoded prefix, a decoded middle part added
                // only when extraScriptEnabled, and a decoded suffix, then run once per finished
                // page.
                WebView webView = mainActivity.systemWebView;
                String scriptPrefix = StringDecryptor.decode("");
                StringBuilder sb = new StringBuilder(scriptPrefix);
                String extraScript = "";
                if (AppConfig.extraScriptEnabled) {
                    extraScript = StringDecryptor.decode("");
                }
                sb.append(extraScript);
                webView.evaluateJavascript(sb.append(StringDecryptor.decode("")).toString(), null);
                return;
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Mode 0 shows the starting URL in the address text and skips the superclass call;
        // onPageFinished later replaces it with the page title.
        switch (this.mode) {
            case 0: {
                SystemWebViewConfigurator owner = (SystemWebViewConfigurator) this.owner;
                if (owner.host != null) {
                    owner.host.setUrlText(url);
                }
                return;
            }
            default: {
                super.onPageStarted(view, url, favicon);
                return;
            }
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // Both modes cancel, so a page with any certificate error does not load.
        switch (this.mode) {
            case 0: {
                handler.cancel();
                return;
            }
            default: {
                handler.cancel();
                return;
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        // Mode 0 returns null, which lets the WebView fetch every resource normally.
        switch (this.mode) {
            case 0: {
                return null;
            }
            default: {
                WebResourceResponse resp = super.shouldInterceptRequest(webView, url);
                return resp;
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        // Mode 0 sends the request form into the String overload, so both entry points share one
        // decision.
        switch (this.mode) {
            case 0:
                return shouldOverrideUrlLoading(webView, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(webView, request);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (this.mode) {
            case 0: {
                // The URL is loaded inside the view, with the progress animation, when a prefix
                // check breaks out of loadInView, when the URL has no scheme, or when parsing
                // fails. A match in the app-prefix checks launches an Intent with the parsed Uri
                // instead.
                SystemWebViewConfigurator owner = (SystemWebViewConfigurator) this.owner;
                // Leaving this block lets the WebView load the URL itself
                loadInView: {
                    Uri uri;
                    boolean isExternal;
                    try {
                        if (url.startsWith(StringDecryptor.decode(""))) {
                            break loadInView;
                        }
                        if (url.startsWith(StringDecryptor.decode(""))) {
                            break loadInView;
                        }
                        if (url.startsWith("ftp")) {
                            break loadInView;
                        }
                        uri = Uri.parse(url);
                        // A string such as "page.html" parses with no scheme, so it stays in the
                        // view.
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInView;
                        }
                        isExternal = url.startsWith(StringDecryptor.decode(""));
                    } catch (Exception unused) {
                        break loadInView;
                    }
                    String scheme = StringDecryptor.decode("");
                    // If startActivity throws, for example ActivityNotFoundException when no app
                    // handles the Uri, the exception is swallowed and the URL loads in the view
                    // instead.
                    try {
                        if (!isExternal) {
                            if (!url.startsWith(StringDecryptor.decode(""))) {
                                if (!url.startsWith("")) {
                                    if (!url.startsWith(StringDecryptor.decode(""))) {
                                        if (!url.startsWith(StringDecryptor.decode(""))) {
                                            if (!url.startsWith(StringDecryptor.decode(""))) {
                                                if (!url.startsWith(StringDecryptor.decode(""))) {
                                                    if (!url.startsWith(StringDecryptor.decode(""))
                                                            && !url.startsWith(scheme)) {
                                                        if (!url.startsWith(StringDecryptor.decode(""))) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        url.startsWith(scheme);
                        owner.activity.startActivity(new Intent(StringDecryptor.decode(""), uri));
                        return true;
                    } catch (Exception unused) {
                    }
                }
                // Resets the progress to 0 and animates it to 95 over 400 ms. Returning false lets
                // the WebView load the URL itself.
                owner.progressValue = 0;
                ProgressBar progressBar = owner.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                owner.animateProgress(0, 95, 400);
                return false;
            }
            default: {
                String lower = url.toLowerCase();
                MainActivity mainActivity = (MainActivity) this.owner;
                // URLs with an allowed scheme either load in place or go to shareToApp; any other
                // URL is opened outside the app through openExternalUrl.
                if (MainActivity.isAllowedScheme(mainActivity, lower)) {
                    String blockedHosts = AppConfig.blockedHosts;
                    // An empty blockedHosts value lets every allowed URL load in the view.
                    if (!blockedHosts.equals("")) {
                        String hostList = AppConfig.blockedHosts;
                        String[] split = hostList.split("");
                        int length = split.length;
                        int i = 0;
                        // Scans the entries case-insensitively. The first entry contained in the
                        // URL makes it load in the view; if none match, the URL is passed to
                        // shareToApp and the load is cancelled.
                        while (true) {
                            if (i >= length) {
                                MainActivity.shareToApp(mainActivity.self, url);
                                return true;
                            } else if (url.toLowerCase().contains(split[i].toLowerCase())) {
                                return false;
                            } else {
                                i++;
                            }
                        }
                    } else {
                        return false;
                    }
                } else {
                    MainActivity.openExternalUrl(mainActivity, url);
                    return true;
                }
            }
        }
    }
}
