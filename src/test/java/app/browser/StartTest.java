/*
 * Starts MainActivity once with the default X5 engine and once with AppConfig.useX5 cleared. Each
 * test checks which web view became the current container, that it loaded currentUrl, and that its
 * pull-to-refresh frame got a RefreshHandler. ptrHandler reads PtrFrameLayout's private
 * mPtrHandler field by reflection, so renaming that field in the library breaks both tests.
 */
package app.browser;

import android.view.View;

import app.browser.container.WebContainer;
import app.browser.webview.SystemWebView;
import app.config.AppConfig;
import app.webview.SystemPageLoadClient;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Field;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {
    /**
     * Returns the handler the frame was given. getDeclaredField throws NoSuchFieldException when
     * the field is absent, which fails the test instead of yielding null.
     */
    private static Object ptrHandler(PtrFrameLayout frame) throws Exception {
        Field field = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        field.setAccessible(true);
        return field.get(frame);
    }

    @Test
    public void x5WebViewLoadsTheHomePage() throws Exception {
        MainActivity activity = start(null);
        assertTrue(activity.currentContainer instanceof WebContainer);
        assertSame(activity.findViewById(R.id.browsinglayout_x5), activity.x5WebView);
        assertEquals(View.VISIBLE, activity.x5WebView.getVisibility());
        // Compares currentUrl with what AppTest's loadedUrl reports, so the URL stored on the
        // activity and the URL shown in the view must agree.
        assertEquals(activity.currentUrl, loadedUrl(activity));
        // homeUrl.split("") cuts the setting into characters: the page is one of them plus the device id
        assertTrue(AppConfig.homeUrl.contains(activity.currentUrl.substring(0, 1)));
        assertTrue(ptrHandler(activity.findViewById(R.id.x5ptrflframe)) instanceof RefreshHandler);
    }

    @Test
    public void systemWebViewLoadsTheHomePage() throws Exception {
        // Set before start(null), because the web view is chosen while the activity starts.
        AppConfig.useX5 = false;
        MainActivity activity = start(null);
        assertTrue(activity.currentContainer instanceof SystemWebView);
        assertSame(activity.findViewById(R.id.browsinglayout_system), activity.systemWebView);
        assertEquals(activity.currentUrl, loadedUrl(activity));
        // The shadow exposes the WebViewClient installed on the system view, which must be a
        // SystemPageLoadClient.
        assertTrue(shadowOf(activity.systemWebView).getWebViewClient() instanceof SystemPageLoadClient);
        assertTrue(ptrHandler(activity.findViewById(R.id.systemptrflframe)) instanceof RefreshHandler);
    }
}
