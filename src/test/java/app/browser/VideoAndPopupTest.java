/*
 * Checks full-screen video on both web view engines, the popup menu, and the window flags driven
 * by AppConfig. Each test starts MainActivity and reaches a chrome client: the X5 one is found by
 * reflection inside the adapter the shadow reports, and the system one is read directly. It calls
 * onShowCustomView with a callback that adds to hidden, then advances time with idle and reads
 * orientation, visibility and window flags. assertFullScreen ties the visibility of the refresh
 * button, bottom bar and progress bar to the FLAG_FULLSCREEN bit.
 */
package app.browser;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.PopupWindow;

import app.config.AppConfig;
import app.webview.X5ChromeClient;
import app.webview.SystemChromeClient;
import app.webview.X5PageLoadClient;

import java.lang.reflect.Field;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class VideoAndPopupTest extends AppTest {
    /**
     * A one-slot array, so lambdas can change it. Callbacks add 1 or 10, so the total shows which
     * ones ran. JUnit 4 builds a new test instance for each test method, so every test starts at
     * 0.
     */
    private final int[] hidden = new int[1];

    /** The X5 X5ChromeClient behind the system view's adapter (its onShowCustomView is not forwarded). */
    private static X5ChromeClient x5Client(MainActivity activity) throws Exception {
        // Walks the adapter's class and then its superclasses, returning the first declared field
        // value that is an X5ChromeClient. If none is found, the thrown AssertionError carries the
        // adapter.
        Object adapter = shadowOf(shownView(activity)).getWebChromeClient();
        for (Class<?> c = adapter.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                field.setAccessible(true);
                if (field.get(adapter) instanceof X5ChromeClient) return (X5ChromeClient) field.get(adapter);
            }
        }
        throw new AssertionError(adapter);
    }

    private static SystemChromeClient systemClient(MainActivity activity) {
        return (SystemChromeClient) shadowOf(activity.systemWebView).getWebChromeClient();
    }

    private static int orientation(MainActivity activity) {
        return activity.getRequestedOrientation();
    }

    private static ViewGroup decor(MainActivity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    private static void assertFullScreen(MainActivity activity, boolean full) {
        // In full screen the three bars are GONE and FLAG_FULLSCREEN is set; otherwise they are
        // VISIBLE and the flag is clear.
        int shown = full ? View.GONE : View.VISIBLE;
        assertEquals(shown, activity.findViewById(R.id.xr_btn_refresh).getVisibility());
        assertEquals(shown, activity.findViewById(R.id.xr_bytebrowser_bottombar).getVisibility());
        assertEquals(shown, activity.findViewById(R.id.xr_webview_pb).getVisibility());
        int flags = activity.getWindow().getAttributes().flags;
        assertEquals(full, (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void x5VideoGoesFullScreenRefusesASecondAndHides() throws Exception {
        MainActivity activity = start(null);
        X5ChromeClient client = x5Client(activity);
        View video = new View(activity);
        // The first custom view is attached to the decor view and the X5 view is hidden.
        client.onShowCustomView(video, () -> hidden[0]++);
        assertTrue(BrowserApp.initialized);
        assertTrue(BrowserApp.debugMode); // "".equals(orientationSetting)
        assertFullScreen(activity, true);
        assertSame(decor(activity), video.getParent());
        assertEquals(View.GONE, activity.x5WebView.getVisibility());
        idle(600); // MessageEvent 332341 -> PopupCountdownTimer kind 1 ticks: debugMode gives portrait
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, orientation(activity));

        // A second view arriving while one is shown is refused: its callback runs at once,
        // bringing hidden to 10, and the view is never attached.
        View second = new View(activity);
        client.onShowCustomView(second, () -> hidden[0] += 10);
        assertEquals(10, hidden[0]);
        assertNull(second.getParent());

        idle(1500);
        // Hiding runs the first view's callback, taking hidden from 10 to 11, detaches the video
        // and restores the web view and bars.
        client.onHideCustomView();
        assertEquals(11, hidden[0]);
        assertNull(video.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, orientation(activity)); // "".equals("")
        assertEquals(View.VISIBLE, activity.x5WebView.getVisibility());
        assertFullScreen(activity, false);
    }

    @Test
    public void systemVideoGoesFullScreenAndHides() {
        AppConfig.useX5 = false;
        // fullScreenDefault keeps the window in full screen after the video is hidden, as this
        // test's last line checks.
        AppConfig.fullScreenDefault = true;
        MainActivity activity = start(null);
        SystemChromeClient client = systemClient(activity);
        View video = new View(activity);
        client.onShowCustomView(video, () -> hidden[0]++);
        assertTrue(BrowserApp.initialized);
        assertFalse(BrowserApp.debugMode); // "true".equals(orientation "")
        assertSame(decor(activity), video.getParent());
        assertEquals(View.GONE, activity.systemWebView.getVisibility());
        idle(600);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, orientation(activity));

        idle(1500);
        client.onHideCustomView();
        assertEquals(1, hidden[0]);
        assertNull(video.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, orientation(activity)); // "" is not "false"
        assertEquals(View.VISIBLE, activity.systemWebView.getVisibility());
        assertFullScreen(activity, true); // fullScreenDefault
    }

    @Test
    public void videoIsRefusedAtOnceByTheSettingsAndHideWithoutViewDoesNothing() throws Exception {
        // With AppConfig.enabled, the video is refused at once: its callback runs, the view stays
        // detached and the X5 view stays visible.
        AppConfig.enabled = true;
        MainActivity x5 = start(null);
        View video = new View(x5);
        x5Client(x5).onShowCustomView(video, () -> hidden[0]++);
        x5Client(x5).onHideCustomView();
        assertEquals(1, hidden[0]);
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, x5.x5WebView.getVisibility());
        assertFullScreen(x5, true); // onHideCustomView does nothing while enabled

        AppConfig.enabled = false;
        x5Client(x5).onHideCustomView(); // no custom view: nothing
        assertFullScreen(x5, true);

        // The system client refuses the same way while extraScriptEnabled is set, bringing hidden
        // to 2.
        AppConfig.useX5 = false;
        AppConfig.extraScriptEnabled = true;
        MainActivity system = start(null);
        systemClient(system).onShowCustomView(video, () -> hidden[0]++);
        assertEquals(2, hidden[0]);
        assertNull(video.getParent());
        AppConfig.extraScriptEnabled = false;
        systemClient(system).onHideCustomView();
        assertFullScreen(system, true);
    }

    @Test
    public void backKeyWhileFullScreenRestoresOrientationAndScreen() throws Exception {
        MainActivity activity = start(null);
        x5Client(activity).onShowCustomView(new View(activity), () -> hidden[0]++);
        // Set after the video is shown, so only the back-key handling reads it.
        AppConfig.orientation = "landscape";
        // Back while a custom view is up is consumed, clears BrowserApp.initialized and leaves
        // full screen.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(BrowserApp.initialized);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, orientation(activity)); // "".equals("landscape") is false
        assertFullScreen(activity, false);
    }

    @Test
    public void videoLoadingViewIsInflatedOnceByBothClients() throws Exception {
        MainActivity x5 = start(null);
        WebChromeClient adapter = shadowOf(shownView(x5)).getWebChromeClient();
        // The X5 adapter and the X5 client must return the same view. A second call on the system
        // client returns its first view, so each client inflates the loading view once and keeps
        // it.
        View loading = adapter.getVideoLoadingProgressView();
        assertTrue(((ViewGroup) loading).getChildAt(0) instanceof android.widget.ProgressBar);
        assertSame(loading, x5Client(x5).getVideoLoadingProgressView());

        AppConfig.useX5 = false;
        MainActivity system = start(null);
        View view = systemClient(system).getVideoLoadingProgressView();
        assertTrue(((ViewGroup) view).getChildAt(0) instanceof android.widget.ProgressBar);
        assertSame(view, systemClient(system).getVideoLoadingProgressView());
    }

    @Test
    public void popupShowsUnderMenuClosesAfterThreeSecondsAndTurnsTheScreen() throws Exception {
        AppConfig.showPopup = true;
        // Runs the same checks once for each engine, starting a new activity each time.
        for (boolean x5 : new boolean[] {true, false}) {
            AppConfig.useX5 = x5;
            MainActivity activity = start(null);
            PopupWindow popup = activity.popupMenu;
            if (x5) x5Client(activity).onShowCustomView(new View(activity), () -> hidden[0]++);
            else systemClient(activity).onShowCustomView(new View(activity), () -> hidden[0]++);
            assertTrue(popup.isShowing());
            Field anchor = PopupWindow.class.getDeclaredField("mAnchor");
            anchor.setAccessible(true);
            // PopupWindow keeps its anchor in a private mAnchor reference, and the popup must be
            // anchored on menu_main.
            assertSame(activity.findViewById(R.id.menu_main), ((java.lang.ref.Reference<?>) anchor.get(popup)).get());
            idle(1600); // past the kind 1 timer
            // Close turns the screen to landscape and refresh turns it to portrait, with the popup
            // still showing. After a further 1500 ms, 3100 ms in total, the popup must have closed
            // itself.
            popup.getContentView().findViewById(R.id.tv_close).performClick();
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, orientation(activity));
            popup.getContentView().findViewById(R.id.refresh_webview).performClick();
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, orientation(activity));
            assertTrue(popup.isShowing());
            idle(1500);
            assertFalse(popup.isShowing());
        }
    }

    @Test
    public void fullScreenAndNoScreenshotSetTheWindowFlags() {
        AppConfig.fullScreen = true;
        AppConfig.allowScreenshot = false;
        MainActivity activity = start(null);
        int flags = activity.getWindow().getAttributes().flags;
        // Flags are masked, so the window must carry all four flags and may carry other bits as
        // well.
        int wanted = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SECURE;
        assertEquals(wanted, flags & wanted);
        View decorView = activity.getWindow().getDecorView();
        // The decor view's system UI visibility is set at start. Losing focus leaves a cleared
        // value alone, and regaining focus restores the same value.
        assertEquals(5894, decorView.getSystemUiVisibility());
        decorView.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(false);
        assertEquals(0, decorView.getSystemUiVisibility());
        activity.onWindowFocusChanged(true);
        assertEquals(5894, decorView.getSystemUiVisibility());
    }

    @Test
    public void statusBarColourPicksLightOrDarkIcons() {
        AppConfig.statusBarColor = "#FFFFFF";
        MainActivity activity = start(null);
        // The white colour is applied to the status bar, and light status-bar icons are requested.
        assertEquals(Color.WHITE, activity.getWindow().getStatusBarColor());
        View decorView = activity.getWindow().getDecorView();
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, decorView.getSystemUiVisibility());
        // the page's own colour, read by X5PageLoadClient when the page finishes
        new X5PageLoadClient(1, activity).onPageFinished(activity.x5WebView, activity.currentUrl);
        assertEquals(0, decorView.getSystemUiVisibility());
    }
}
