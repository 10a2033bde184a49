/*
 * Checks how the app's web view clients route links, page events, progress and SSL errors, mostly
 * running each check once with the X5 view and once with the system view by looping over BOTH.
 * Each pass sets AppConfig.useX5 and then starts the activity. The client is reached either
 * through the shadow of the shown view or by building an X5PageLoadClient or SystemPageLoadClient
 * around the configurator taken from the chrome client. Started activities are read with
 * getNextStartedActivity, so each read consumes one intent, and register adds a fake activity and
 * intent filter so that implicit intents have a target. The ScriptLog shadow keeps every evaluated
 * script so a test can see all scripts run for one page.
 */
package app.browser;

import android.animation.ValueAnimator;
import android.content.*;
import android.graphics.Color;
import android.view.View;
import android.webkit.*;

import app.config.AppConfig;
import app.webview.*;

import java.util.*;

import org.junit.Test;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installing ScriptLog as the WebView shadow for every test here is what lets the page-finished
 * test cast the view's shadow to ScriptLog.
 */
@Config(shadows = LinkHandlingTest.ScriptLog.class)
public class LinkHandlingTest extends AppTest {
    /**
     * Order matters only for reading failures: the X5 pass runs first.
     */
    static final boolean[] BOTH = {true, false};
    static final String U = "http://127.0.0.1/";

    /** Robolectric's web view, keeping every script run (it keeps only the last). */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * Scripts are kept in call order; tests clear the list before the call they check, because
         * the shadow lives as long as the view.
         */
        final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Calling the shadow's own implementation keeps its last-script record and callback
            // handling as they were.
            super.evaluateJavascript(script, callback);
        }
    }

    /** An SSL error handler of both web views, recording the client's choice. */
    static class Ssl extends SslErrorHandler implements com.tencent.smtt.export.external.interfaces.SslErrorHandler {
        /**
         * proceed is recorded as "go" and cancel as "cancel", in call order, so a test can check
         * both how many choices were made and which.
         */
        final List<String> calls = new ArrayList<>();
        @Override public void cancel() { calls.add("cancel"); }
        @Override public void proceed() { calls.add("go"); }
    }

    static MainActivity open(boolean x5) {
        // Set before start so the activity created next uses the chosen kind of web view.
        AppConfig.useX5 = x5;
        return start(null);
    }

    /** The client set on the web view in use (for X5, the SDK's adapter around the app's). */
    static WebViewClient client(MainActivity a) {
        return shadowOf(shownView(a)).getWebViewClient();
    }

    static X5WebViewConfigurator x5Config(MainActivity a) {
        // The configurator is reached through the chrome client's holder field; the cast fails if
        // the view carries another chrome client.
        return ((X5ChromeClient) a.x5WebView.getWebChromeClient()).holder;
    }

    static SystemWebViewConfigurator systemConfig(MainActivity a) {
        return ((SystemChromeClient) shadowOf(a.systemWebView).getWebChromeClient()).host;
    }

    static Intent next(MainActivity a) {
        // Pops the next started intent; it is null when nothing was started since the last read.
        return shadowOf(a).getNextStartedActivity();
    }

    static ComponentName register(MainActivity a, String name, IntentFilter filter) {
        ComponentName c = new ComponentName("app.browser", name);
        ShadowPackageManager pm = shadowOf(a.getPackageManager());
        // addActivityIfNotPresent lets a test register the same name twice without duplicating the
        // component.
        pm.addActivityIfNotPresent(c);
        // Implicit startActivity resolution only matches filters with CATEGORY_DEFAULT, so every
        // registered filter gets it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(c, filter);
        return c;
    }

    @Test
    public void followedLinksStayInTheWebView() {
        for (boolean x5 : BOTH) {
            MainActivity a = open(x5);
            // false means the view loads the URL itself instead of handing it to another app.
            assertFalse(client(a).shouldOverrideUrlLoading(shownView(a), U + "link"));
            // isAllowedScheme: startsWith("") holds, so tel: stays too
            assertFalse(client(a).shouldOverrideUrlLoading(shownView(a), "tel:123"));
            // Neither URL may have started an activity.
            assertNull(next(a));
        }
    }

    @Test
    public void hostListCutIntoCharactersLoadsMatchingUrlsAndSharesTheRest() {
        for (boolean x5 : BOTH) {
            MainActivity a = open(x5);
            IntentFilter filter = new IntentFilter("");
            filter.addCategory("");
            ComponentName app = register(a, "app.browser.Share", filter);
            if (x5) AppConfig.schemes = "zq"; else AppConfig.blockedHosts = "zq";
            assertFalse(client(a).shouldOverrideUrlLoading(shownView(a), "http://q.test/"));
            assertNull(next(a));
            assertTrue(client(a).shouldOverrideUrlLoading(shownView(a), U + "x"));
            Intent shared = next(a);
            assertEquals(app, shared.getComponent());
            assertEquals(U + "x", shared.getDataString());
        }
    }

    @Test
    public void shareToAppFallsBackToAChooserOrNothing() {
        MainActivity a = start(null);
        MainActivity.shareToApp(a, U + "x");
        // With no handler registered yet, shareToApp starts nothing.
        assertNull(next(a));
        IntentFilter filter = new IntentFilter("");
        filter.addDataScheme("http");
        register(a, "app.browser.Viewer", filter);
        MainActivity.shareToApp(a, U + "x");
        // Once a viewer for http is registered, a chooser is started whose EXTRA_INTENT carries
        // the URL as data.
        Intent chooser = next(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(U + "x", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void openExternalUrlFromMainActivityStartsItBrowsableWithoutComponentOrGrants() {
        // no client reaches it: isAllowedScheme accepts every URL (hidden prefixes)
        MainActivity a = start(null);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("zxing");
        register(a, "app.browser.Scanner", filter);
        // The expected result of this intent: URI is an ACTION_VIEW intent with data rebuilt from
        // its scheme and path and CATEGORY_BROWSABLE added. The component named in the URI is
        // dropped, and of the given launch flags only FLAG_ACTIVITY_NEW_TASK is left.
        MainActivity.openExternalUrl(a, "intent://scan/#Intent;scheme=zxing;component=com.x/.A;launchFlags=0x10000043;end");
        Intent i = next(a);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("zxing://scan/", i.getDataString());
        assertTrue(i.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(i.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags());
        // nothing resolves: url.contains("") holds, so the fallback is an intent of action "" on the URL
        String unknown = "intent://scan/#Intent;scheme=unknown;end";
        MainActivity.openExternalUrl(a, unknown);
        i = next(a);
        assertEquals("", i.getAction());
        assertEquals(unknown, i.getDataString());
        // A malformed intent: URI is expected to start nothing.
        MainActivity.openExternalUrl(a, "intent:#Intent;bad");
        assertNull(next(a));
    }

    @Test
    public void configuratorClientsLoadLinksThemselvesAnimatingTheBarTo95() {
        MainActivity a = start(null);
        X5WebViewConfigurator x5 = x5Config(a);
        // A client built by hand around the activity's own configurator, so its effects show on
        // the same progress bar.
        X5PageLoadClient own = new X5PageLoadClient(0, x5);
        // The bar is hidden first so the check below proves the call shows it again.
        a.progressBar.setVisibility(View.GONE);
        // the hidden prefixes hold for every URL: tel: is loaded in the view too, no intent
        assertFalse(own.shouldOverrideUrlLoading(a.x5WebView, "tel:123"));
        assertNull(next(a));
        assertEquals(View.VISIBLE, a.progressBar.getVisibility());
        // The animator from the first call is kept, so the test can check that the second call
        // leaves it stopped and works with a new one.
        ValueAnimator first = x5.progressAnimator;
        assertFalse(own.shouldOverrideUrlLoading(a.x5WebView, U + "link"));
        assertFalse(first.isRunning());
        idle(500);
        // After idle(500) the animation is expected to have reached 95 on both the bar and the
        // configurator's progressValue, and no listener is left on the animator.
        assertEquals(95, a.progressBar.getProgress());
        assertEquals(95, x5.progressValue);
        assertNull(x5.progressAnimator.getListeners());

        // The same progress check for the system view's configurator.
        a = open(false);
        assertFalse(new SystemPageLoadClient(0, systemConfig(a)).shouldOverrideUrlLoading(a.systemWebView, U + "link"));
        idle(500);
        assertEquals(95, a.progressBar.getProgress());
        assertNull(systemConfig(a).progressAnimator.getListeners());
    }

    @Test
    public void pageFinishedSendsMessage0In5sUpdatesButtonsAndRunsTheScripts() {
        for (boolean x5 : BOTH) {
            MainActivity a = open(x5);
            List<String> scripts = ((ScriptLog) shadowOf(shownView(a))).scripts;
            // X5 is expected to run script and the system view customScript, each followed by one
            // more script.
            AppConfig.script = "x5";
            AppConfig.customScript = "system";
            AppConfig.injectDefault = AppConfig.injectEnabled = true;
            scripts.clear();
            client(a).onPageFinished(shownView(a), U);
            // 120 is the dimmed back button of a view that cannot go back, as the refresh-task
            // test shows by turning canGoBack on.
            assertEquals(120, a.backButton.getImageAlpha());
            assertEquals(Arrays.asList(x5 ? "x5" : "system", ""), scripts);
            // The page-finished call queues message 0, which is expected to be gone again after
            // idle(5000).
            assertTrue(a.messageHandler.hasMessages(0));
            idle(5000);
            assertFalse(a.messageHandler.hasMessages(0));
            // no script, inject off: the hidden inject script ("") runs too
            AppConfig.script = AppConfig.customScript = "";
            AppConfig.injectDefault = AppConfig.injectEnabled = false;
            scripts.clear();
            client(a).onPageFinished(shownView(a), U);
            assertEquals(Arrays.asList("", ""), scripts);
        }
    }

    @Test
    public void x5PageFinishedColoursTheStatusBarFromThePageWithoutCacheKey() {
        MainActivity a = start(null);
        // Red works as a marker colour that the status bar can only get from the view.
        a.x5WebView.setBackgroundColor(Color.RED);
        // With a non-empty cacheKey the status bar must not take the view's colour; once cacheKey
        // is empty it does.
        AppConfig.cacheKey = "key";
        client(a).onPageFinished(shownView(a), U);
        assertNotEquals(Color.RED, a.getWindow().getStatusBarColor());
        AppConfig.cacheKey = "";
        client(a).onPageFinished(shownView(a), U);
        assertEquals(Color.RED, a.getWindow().getStatusBarColor());
    }

    @Test
    public void configuratorClientsPutUrlAndTitleInTheBarAndShowTheView() {
        for (boolean x5 : BOTH) {
            MainActivity a = open(x5);
            View view = x5 ? a.x5WebView : a.systemWebView;
            // Only one of the two hand-made clients exists in each pass; the other is null and
            // never used.
            X5PageLoadClient x5Own = x5 ? new X5PageLoadClient(0, x5Config(a)) : null;
            SystemPageLoadClient systemOwn = x5 ? null : new SystemPageLoadClient(0, systemConfig(a));
            if (x5) x5Own.onPageStarted(a.x5WebView, U + "started", null);
            else systemOwn.onPageStarted(a.systemWebView, U + "started", null);
            assertEquals(U + "started", a.urlEditText.getText().toString());
            // onPageFinished is passed U below, yet the bar is expected to show this loaded URL,
            // so the bar follows the view rather than the argument.
            a.loadUrl(U + "titled");
            // Opposite states are set first, so finishing must both hide the bar and show the
            // view.
            view.setVisibility(View.GONE);
            a.progressBar.setVisibility(View.VISIBLE);
            if (x5) x5Own.onPageFinished(a.x5WebView, U);
            else systemOwn.onPageFinished(a.systemWebView, U);
            assertEquals(View.GONE, a.progressBar.getVisibility());
            assertEquals(View.VISIBLE, view.getVisibility());
            assertEquals(U + "titled", a.urlEditText.getText().toString());
            assertEquals("", loadedUrl(a)); // setUrlText: contains("") holds, so it loads ""
        }
    }

    @Test
    public void progressFrom40HidesTheBarAndFrom60ShowsTheView() {
        for (boolean x5 : BOTH) {
            MainActivity a = open(x5);
            View view = x5 ? a.x5WebView : a.systemWebView;
            WebChromeClient chrome = shadowOf(shownView(a)).getWebChromeClient();
            view.setVisibility(View.GONE);
            a.progressBar.setVisibility(View.VISIBLE);
            // The boundaries are tested on both sides: 39 keeps the bar, 40 hides it while the
            // view stays gone, and only 60 shows the view.
            chrome.onProgressChanged(shownView(a), 39);
            assertEquals(View.VISIBLE, a.progressBar.getVisibility());
            chrome.onProgressChanged(shownView(a), 40);
            assertEquals(View.GONE, a.progressBar.getVisibility());
            assertEquals(View.GONE, view.getVisibility());
            chrome.onProgressChanged(shownView(a), 60);
            assertEquals(View.VISIBLE, view.getVisibility());
        }
    }

    @Test
    public void configuratorsBlockInsecureScriptsAndFramesOnSecurePages() {
        for (boolean x5 : BOTH) {
            MainActivity a = open(x5);
            // A fresh configurator is built on the existing view; the test expects it to leave the
            // view's settings in MIXED_CONTENT_COMPATIBILITY_MODE.
            if (x5) new X5WebViewConfigurator(a, a.x5WebView, a.progressBar, a);
            else new SystemWebViewConfigurator(a, a.systemWebView, a.progressBar, a);
            assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, shownView(a).getSettings().getMixedContentMode());
        }
    }

    @Test
    public void sslErrorsAreCancelledAndRequestsPassThrough() {
        for (boolean x5 : BOTH) {
            MainActivity a = open(x5);
            Ssl ssl = new Ssl();
            // The error passed is null; the handler's choice is all the test reads.
            client(a).onReceivedSslError(shownView(a), ssl, null);
            // A null WebResourceResponse means the web view loads the request itself.
            assertNull(client(a).shouldInterceptRequest(shownView(a), U + "r"));
            if (x5) {
                X5PageLoadClient own = new X5PageLoadClient(0, x5Config(a));
                own.onReceivedSslError(a.x5WebView, ssl, null);
                assertNull(own.shouldInterceptRequest(a.x5WebView, U + "r"));
            } else {
                SystemPageLoadClient own = new SystemPageLoadClient(0, systemConfig(a));
                own.onReceivedSslError(a.systemWebView, ssl, null);
                assertNull(own.shouldInterceptRequest(a.systemWebView, U + "r"));
            }
            // One shared handler records both the installed client's choice and the hand-made
            // client's choice, hence two cancels and no proceed.
            assertEquals(Arrays.asList("cancel", "cancel"), ssl.calls);
        }
    }
}
