/*
 * Steers page loading for both web-view setups, with mode choosing the branch and the type of
 * holder: mode 0 expects an X5WebViewConfigurator and drives its progress bar and URL bar, while
 * any other mode expects a MainActivity and runs page-finish scripting and external-link handling
 * there. In mode 0 a load starts in shouldOverrideUrlLoading, which either launches an intent or
 * starts the progress animation. It continues in onPageStarted, which shows the URL, and ends in
 * onPageFinished, which hides the bar, shows the view and puts the title in the URL bar. A holder
 * of the wrong type fails with ClassCastException at the first cast.
 */
package app.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.browser.MainActivity;
import app.browser.StringDecryptor;
import app.config.AppConfig;
import app.update.AppHelper;

public final class X5PageLoadClient extends WebViewClient {

    /**
     * 0 selects the configurator branch in every callback, and the configurator creates its client
     * with 0; any other value selects the MainActivity branch.
     */
    public final int mode;
    public final Object holder;

    public X5PageLoadClient(int mode, Object holder) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Both branches cancel, so a page with a certificate error is not loaded in either mode.
        switch (mode) {
            case 0:
                handler.cancel();
                break;
            default:
                handler.cancel();
                break;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (mode) {
            case 0:
                // Mode 0 sends the request form into the string overload, so both entry points
                // share one decision.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (mode) {
            case 0:
                // Returning null lets the web view fetch the resource itself.
                return null;
            default:
                WebResourceResponse response = super.shouldInterceptRequest(view, url);
                return response;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {
            case 0:
                // The URL bar shows the address while the page loads; onPageFinished later
                // replaces it with the title.
                MainActivity activity = ((X5WebViewConfigurator) holder).host;
                if (activity != null) {
                    activity.setUrlText(url);
                }
                break;
            default:
                super.onPageStarted(view, url, favicon);
                break;
        }
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        switch (mode) {
            case 0:
                X5WebViewConfigurator configurator = (X5WebViewConfigurator) holder;
                // Hiding the bar and showing the view here pairs with the progress animation
                // started when the load was accepted.
                configurator.progressBar.setVisibility(View.GONE);
                configurator.webView.setVisibility(View.VISIBLE);

                MainActivity activity = configurator.host;
                if (activity != null) {
                    activity.setUrlText(webView.getTitle());
                }

                super.onPageFinished(webView, s);
                break;
            default:
                super.onPageFinished(webView, s);
                MainActivity self = (MainActivity) holder;

                // Takes the pixel at x 100, y 3 of the drawing cache as the status-bar colour. The
                // bitmap must be at least 101 px wide and 4 px tall, or getPixel throws; the step
                // is skipped when no cache bitmap is available.
                if ("".equals(AppConfig.cacheKey)) {
                    Bitmap bmp = webView.getDrawingCache();
                    if (bmp != null) {
                        int color = bmp.getPixel(100, 3);
                        AppHelper.applyStatusBarStyle(self, color);
                    }
                }

                // Message 0 reaches messageHandler five seconds after each finished page.
                self.messageHandler.sendEmptyMessageDelayed(0, 5000);
                // Build.VERSION.SDK is the API level as a decimal string, so the navigation
                // buttons are refreshed on API 16 and above.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    self.updateNavButtons();
                }
                // Up to three scripts run after each load, in this order: the configured script
                // when it is set, a built-in one when injectDefault is off, and a composed one
                // whose middle piece is added only while AppConfig.enabled is true.
                if (!"".equals(AppConfig.script)) {
                    self.x5WebView.evaluateJavascript(AppConfig.script, null);
                }
                if (!AppConfig.injectDefault) {
                    self.x5WebView.evaluateJavascript(StringDecryptor.decode(""), null);
                }
                self.x5WebView.evaluateJavascript(
                        StringDecryptor.decode("") +
                                (AppConfig.enabled ? StringDecryptor.decode("") : "") +
                                StringDecryptor.decode(""),
                        null);
                break;
        }
    }

    // Returns true when the URL is handled outside the WebView.
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String paramString) {
        switch (mode) {
            case 0:
                X5WebViewConfigurator config = (X5WebViewConfigurator) holder;
                // Leaving this block by break means the URL loads in the web view: the code after
                // the block restarts the progress bar and returns false.
                launch:
                {
                    Uri uri;
                    boolean flag;
                    // URLs with the first two decoded prefixes, ftp URLs, text without a scheme,
                    // and any exception (a null URL included) all break out to loading in the web
                    // view.
                    try {
                        if (paramString.startsWith(StringDecryptor.decode(""))) {
                            break launch;
                        }
                        if (paramString.startsWith(StringDecryptor.decode(""))) {
                            break launch;
                        }
                        if (paramString.startsWith("ftp")) {
                            break launch;
                        }
                        uri = Uri.parse(paramString);
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break launch;
                        }
                        flag = paramString.startsWith(StringDecryptor.decode(""));
                    } catch (Exception e) {
                        break launch;
                    }
                    String prefix = StringDecryptor.decode("");
                    // Reaching this point means the URL has a scheme and none of the earlier
                    // prefixes. The chain below returns true without loading when flag is false
                    // and every listed prefix misses; otherwise it starts an intent built from the
                    // decoded action and the parsed URI.
                    try {
                        if (!flag) {
                            if (!paramString.startsWith(StringDecryptor.decode(""))) {
                                if (!paramString.startsWith("")) {
                                    if (!paramString.startsWith(StringDecryptor.decode(""))) {
                                        if (!paramString.startsWith(StringDecryptor.decode(""))) {
                                            if (!paramString.startsWith(StringDecryptor.decode(""))) {
                                                if (!paramString.startsWith(StringDecryptor.decode(""))) {
                                                    if (!paramString.startsWith(StringDecryptor.decode(""))
                                                            && !paramString.startsWith(prefix)) {
                                                        if (!paramString.startsWith(StringDecryptor.decode(""))) {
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
                        paramString.startsWith(prefix);
                        Intent scan = new Intent(StringDecryptor.decode(""), uri);
                        // An exception here, such as no activity handling the intent, is swallowed
                        // and control drops out of the block, so the URL is then loaded in the web
                        // view.
                        config.activity.startActivity(scan);
                        return true;
                    } catch (Exception e) {
                    }
                }

                // Example: the bar restarts at 0 and animates to 95 over 400 ms with deceleration;
                // onPageFinished then hides it.
                config.progressValue = 0;
                config.progressBar.setProgress(0);
                config.progressBar.setVisibility(View.VISIBLE);
                config.animateProgress(0, 95, 400);
                return false;

            default:
                // Lowercased only for the scheme checks; the original string is what gets shared
                // or opened.
                String extUrl = paramString.toLowerCase();
                MainActivity self = (MainActivity) holder;

                if (MainActivity.isAllowedScheme(self, extUrl)) {
                    // With a configured scheme list, an allowed URL stays in the web view only
                    // when it contains one of the pieces, ignoring case; otherwise it goes to
                    // shareToApp and the load is consumed. With no list, every allowed URL loads
                    // normally.
                    if (!AppConfig.schemes.equals("")) {
                        for (String schemeStr : AppConfig.schemes.split("")) {
                            if (paramString.toLowerCase().contains(schemeStr.toLowerCase())) {
                                return false;
                            }
                        }
                        MainActivity.shareToApp(self.self, paramString);
                        return true;
                    }
                    return false;
                } else {
                    // Disallowed schemes go to openExternalUrl and the method returns true, so the
                    // web view does not navigate to them.
                    MainActivity.openExternalUrl(self, paramString);
                }
                return true;
        }
    }
}
