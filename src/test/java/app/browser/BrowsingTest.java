/*
 * Robolectric tests that drive MainActivity as a user would: through the URL bar, the toolbar
 * buttons, the back key and exit dialog, incoming intents and bus events, pull-to-refresh and the
 * saved text zoom. Most tests loop over BOTH, starting a fresh activity once with the X5 view and
 * once with the system view. They read results from the ShadowWebView of whichever view is shown.
 * AppConfig values set before a loop hold for both iterations, and AppTest puts them back after
 * the test.
 */
package app.browser;

import android.app.Dialog;
import android.content.*;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;

import app.browser.ui.activity.WebPageActivity;
import app.config.AppConfig;
import app.update.MessageEvent;
import app.web.EventBusHolder;

import in.srain.cube.views.ptr.*;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BrowsingTest extends AppTest {
    /**
     * X5 first, then the system web view.
     */
    static final boolean[] BOTH = {true, false};
    static final String U = "http://127.0.0.1/";

    /**
     * useX5 must be set before start, since the activity's setup picks the view.
     */
    static MainActivity open(boolean x5) {
        AppConfig.useX5 = x5;
        return start(null);
    }

    static ShadowWebView web(MainActivity a) {
        return shadowOf(shownView(a));
    }

    /** Two history entries, the second shown: back possible, forward not. */
    static void history(MainActivity a) {
        web(a).pushEntryToHistory(U + "1");
        web(a).pushEntryToHistory(U + "2");
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Runs the looper in 10 ms steps: ultra-ptr's scroller reposts itself at once, spinning idle(). */
    static void frames(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < ms; t += 10) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            // At most 20 tasks run per 10 ms step, so a runnable that reposts itself cannot stop
            // the clock from advancing; 2500 ms is 250 steps.
            for (int i = 0; i < 20 && !looper.isIdle(); i++) looper.runOneTask();
        }
    }

    @Test
    public void urlBarEnterLoadsTheTypedTextAndFocusSelectsIt() {
        for (boolean x5 : BOTH) {
            MainActivity a = open(x5);
            EditText bar = a.urlEditText;
            bar.setText(U + "typed");
            // Focusing selects the whole text, from 0 to its length.
            assertTrue(bar.requestFocus());
            assertEquals(0, bar.getSelectionStart());
            assertEquals(bar.length(), bar.getSelectionEnd());
            // Enter on key release loads the typed text as it is.
            assertTrue(bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)));
            assertEquals(U + "typed", loadedUrl(a));
            assertTrue(shadowOf(bar).getWatchers().stream().anyMatch(w -> w instanceof SearchTextWatcher));
        }
    }

    @Test
    public void enterLoadsOnlyOnReleaseAndOtherKeysReachTheField() {
        MainActivity a = start(null);
        a.urlEditText.setText(U + "typed");
        // Enter on key down is consumed but loads nothing, so the shown page stays the start page.
        assertTrue(a.urlEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        // Other keys are not swallowed, and A is typed into the field.
        a.urlEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals(a.currentUrl, loadedUrl(a));
        assertTrue(a.urlEditText.getText().toString().contains("a"));
    }

    @Test
    public void toolbarButtonsActOnTheWebViewInUse() {
        for (boolean x5 : BOTH) {
            MainActivity a = open(x5);
            history(a);
            // Each button is checked through the shadow's call counter for the view in use.
            a.backButton.performClick();
            assertEquals(1, web(a).getGoBackInvocations());
            a.forwardButton.performClick();
            assertEquals(1, web(a).getGoForwardInvocations());
            // In this layout menuButton reloads, refreshButton shows the exit toast and logoImage
            // opens WebPageActivity.
            a.menuButton.performClick();
            assertEquals(1, web(a).getReloadInvocations());
            a.loadUrl(U + "other");
            // Home loads currentUrl after another page was loaded.
            a.homeButton.performClick();
            assertEquals(a.currentUrl, loadedUrl(a));
            MainActivity.lastBackPressMillis = 0; // a press within 2 s would exit
            a.refreshButton.performClick();
            assertEquals(a.getString(R.string.xr_tip_exit), ShadowToast.getTextOfLatestToast());
            a.logoImage.performClick();
            assertEquals(WebPageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void titleGoesToTheUrlBarAndButtonsDimWithoutHistory() {
        for (boolean x5 : BOTH) {
            MainActivity a = open(x5);
            // The title arrives through the chrome client that the activity installed.
            web(a).getWebChromeClient().onReceivedTitle(shownView(a), "Page title");
            assertEquals("Page title", a.urlEditText.getText().toString());
            // setUrlText: contains("") holds, so it loads ""
            assertEquals("", loadedUrl(a));
            // After 2 s with no history, both arrows sit at alpha 120; once going back is
            // possible, the back arrow is fully opaque at 255.
            idle(2000);
            assertEquals(120, a.backButton.getImageAlpha());
            assertEquals(120, a.forwardButton.getImageAlpha());
            history(a);
            idle(2000);
            assertEquals(255, a.backButton.getImageAlpha());
        }
    }

    @Test
    public void backKeyGoesBackThenTheExitDialogFinishes() {
        // confirmExit makes the back key open the exit dialog once there is nothing to go back to.
        AppConfig.confirmExit = true;
        for (boolean x5 : BOTH) {
            MainActivity a = open(x5);
            history(a);
            a.onBackPressed();
            assertEquals(1, web(a).getGoBackInvocations());
            // After the one step back, the second press opens the dialog.
            a.onBackPressed();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d instanceof DialogBuilderWrapper && d.isShowing());
            // The ids and strings are literal resource numbers, so they have to match the app's
            // generated resources.
            assertEquals(a.getString(2131492931), text(d, 2131230899));
            assertEquals(a.getString(2131492912), text(d, 2131230856));
            assertEquals(a.getString(2131492909), text(d, 2131230891));
            assertEquals(a.getString(2131492924), text(d, 2131230855));
            // The confirming button finishes the activity.
            d.findViewById(2131230891).performClick();
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void exitCancelStaysAndBackKeyGoesBackOnlyAfterFullScreenWithBackNavigation() {
        AppConfig.confirmExit = true;
        MainActivity a = start(null);
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        // The cancelling button closes the dialog, and the activity stays open.
        d.findViewById(2131230855).performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());

        history(a);
        int code = KeyEvent.KEYCODE_BACK;
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, code);
        // Back reaches the web view only when BrowserApp.initialized and AppConfig.backNavigation
        // are both true. Neither of the first two presses goes back, and the press made with
        // initialized set clears it.
        a.onKeyDown(code, back);
        BrowserApp.initialized = true;
        AppConfig.backNavigation = false;
        a.onKeyDown(code, back);
        assertFalse(BrowserApp.initialized);
        assertEquals(0, web(a).getGoBackInvocations());
        BrowserApp.initialized = AppConfig.backNavigation = true;
        // With both flags set, the key is consumed and goes back exactly once, again clearing
        // initialized.
        assertTrue(a.onKeyDown(code, back));
        assertEquals(1, web(a).getGoBackInvocations());
        assertFalse(BrowserApp.initialized);
    }

    @Test
    public void deepLinksIntentsAndEventsOpenTheirUrl() {
        for (boolean x5 : BOTH) {
            AppConfig.useX5 = x5;
            // Deep-link data, a later VIEW intent and a bus event with code 33221 each load their
            // URL in turn.
            MainActivity a = start(U + "deep");
            assertEquals(U + "deep", loadedUrl(a));
            a.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(U + "new")));
            assertEquals(U + "new", loadedUrl(a));
            MessageEvent event = new MessageEvent(33221);
            event.url = U + "event";
            EventBusHolder.getInstance().post(event);
            assertEquals(U + "event", loadedUrl(a));
            a.onDestroy(); // a destroyed page takes no more events
            assertFalse(EventBusHolder.getInstance().subscribers.containsKey(a));
        }
    }

    @Test
    public void nonUrlDataOpensHomeAndWorkerEventsArriveOnTheMainThread() throws Exception {
        // Data that is not a web URL leaves initialUrl null and opens the start page.
        MainActivity a = start("tel:123");
        assertNull(a.initialUrl);
        assertEquals(a.currentUrl, loadedUrl(a));
        // A VIEW intent without data and an event with code 1 leave the page unchanged.
        a.onNewIntent(new Intent(Intent.ACTION_VIEW));
        EventBusHolder.getInstance().post(new MessageEvent(1));
        assertEquals(a.currentUrl, loadedUrl(a));
        MessageEvent event = new MessageEvent(33221);
        event.url = U + "worker";
        // An event posted from another thread is only delivered after the main looper runs, so the
        // load waits for idle().
        Thread worker = new Thread(() -> EventBusHolder.getInstance().post(event));
        worker.start();
        worker.join();
        assertEquals(a.currentUrl, loadedUrl(a));
        idle(10);
        assertEquals(U + "worker", loadedUrl(a));
    }

    @Test
    public void pullToRefreshLoadsTheHomeUrlAndCompletes() {
        // useAltLayout wraps the container in a PtrFrameLayout and hides the plain browsing
        // layout.
        AppConfig.useAltLayout = true;
        for (boolean x5 : BOTH) {
            MainActivity a = open(x5);
            PtrFrameLayout frame = a.findViewById(x5 ? R.id.x5ptrflframe : R.id.systemptrflframe);
            assertSame(frame, a.currentContainer.getParent());
            assertEquals(View.VISIBLE, frame.getVisibility());
            assertEquals(View.GONE, a.findViewById(x5 ? R.id.browsinglayout_x5 : R.id.browsinglayout_system).getVisibility());
            a.loadUrl(U + "other");
            long t = SystemClock.uptimeMillis();
            for (int i = 0; i <= 11; i++) { // a finger pulling down 300 px
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i < 11 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
                // y is 10 on down, 40 through 310 in steps of 30 over ten moves, and 310 on up.
                frame.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, 10 + 30 * Math.min(i, 10), 0));
            }
            assertTrue(frame.isRefreshing());
            // getUrl().endsWith("") holds (hidden suffix): the pull loads currentUrl, no reload
            assertEquals(a.currentUrl, loadedUrl(a));
            assertEquals(0, web(a).getReloadInvocations());
            // Stepping 2.5 s lets the refresh complete and the header scroll back, leaving the
            // content at top 0.
            frames(2500);
            assertFalse(frame.isRefreshing());
            assertEquals(0, frame.getContentView().getTop());
        }
    }

    /**
     * The handler is private in PtrFrameLayout, so it is read by reflection.
     */
    static PtrHandler handler(PtrFrameLayout frame) throws Exception {
        Field f = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        f.setAccessible(true);
        return (PtrHandler) f.get(frame);
    }

    @Test
    public void pullBeforeAnyPageLoadsTheCurrentUrl() throws Exception {
        AppConfig.useAltLayout = true;
        // skipHomePage leaves nothing loaded at start, and a refresh then loads currentUrl.
        AppConfig.skipHomePage = true;
        for (boolean x5 : BOTH) {
            MainActivity a = open(x5);
            assertNull(loadedUrl(a));
            PtrFrameLayout frame = a.findViewById(x5 ? R.id.x5ptrflframe : R.id.systemptrflframe);
            handler(frame).onRefreshBegin(frame);
            assertEquals(a.currentUrl, loadedUrl(a));
        }
    }

    @Test
    public void pullRefreshesOnlyAtTheTopOfThePage() throws Exception {
        AppConfig.useAltLayout = true;
        MainActivity a = start(null);
        PtrFrameLayout frame = a.findViewById(R.id.x5ptrflframe);
        PtrHandler handler = handler(frame);
        // The unscrolled container may refresh.
        assertTrue(handler.checkCanDoRefresh(frame, a.currentContainer, frame.getHeaderView()));
        ScrollView scrolled = new ScrollView(a);
        View tall = new View(a);
        tall.setMinimumHeight(1000);
        scrolled.addView(tall);
        int spec = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        scrolled.measure(spec, spec);
        // Laid out at 100 by 100 so that scrollTo(0, 100) is not clamped to 0; a view scrolled
        // away from its top must not refresh.
        scrolled.layout(0, 0, 100, 100);
        scrolled.scrollTo(0, 100);
        assertFalse(handler.checkCanDoRefresh(frame, scrolled, frame.getHeaderView()));
    }

    @Test
    public void textZoomBelow50IsResetTo100AndOthersKept() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("", 0);
        for (boolean x5 : BOTH) {
            // Uses the preferences file and key that the zoom setup reads; each open() starts a
            // new activity, which reads them again.
            prefs.edit().putInt("", 30).commit();
            assertEquals(100, shownView(open(x5)).getSettings().getTextZoom());
            // Example: a stored 30 is shown as 100, and 100 is written back; a stored 150 is shown
            // and kept.
            assertEquals(100, prefs.getInt("", 0));
            prefs.edit().putInt("", 150).commit();
            assertEquals(150, shownView(open(x5)).getSettings().getTextZoom());
            assertEquals(150, prefs.getInt("", 0));
        }
    }
}
