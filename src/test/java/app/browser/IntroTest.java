/*
 * Robolectric tests of the intro screen shown before the home page, its buttons, the logo's camera
 * page, WebPageActivity and WebActivity. intro() sets the AppConfig flags that route start-up
 * through the intro and then starts MainActivity. click() resets both web views to about:blank
 * first, so a URL assertion afterwards shows what that one click loaded. AppConfig statics and
 * ConfigStore.values hold the state the activity reads when it starts, so tests set them before
 * calling intro().
 */
package app.browser;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.browser.ui.activity.WebPageActivity;
import app.config.AppConfig;
import app.update.ConfigStore;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class IntroTest extends AppTest {
    @Implements(Camera.class)
    public static class NoCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException();
        }
    }

    private static MainActivity intro() {
        AppConfig.browserMode = true;
        // With skipHomePage set, the only thing that loads the page is the intro.
        AppConfig.skipHomePage = true; // the page then loads only through the intro
        return start(null);
    }

    private static void click(MainActivity activity, int id) {
        // Loading about:blank into both views and showing the container gives every click the same
        // starting state; idle(10) then runs the work the click posted.
        shownView(activity).loadUrl("about:blank");
        activity.webView.loadUrl("about:blank");
        activity.webContainer.setVisibility(View.VISIBLE);
        activity.findViewById(id).performClick();
        idle(10);
    }

    private static WebPageActivity page(Intent intent) {
        // setup() takes the activity through create, start and resume, so its web view has already
        // been told to load the page.
        return Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
    }

    private static WebResourceRequest request(boolean mainFrame) {
        // The handler returns mainFrame for every method, so isForMainFrame yields it; any method
        // whose return type is not boolean fails with a ClassCastException.
        return (WebResourceRequest) Proxy.newProxyInstance(IntroTest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> mainFrame);
    }

    @Test
    public void introCountsDownThenLoadsTheHomePage() {
        MainActivity activity = intro();
        assertEquals(View.VISIBLE, activity.bottomContainer.getVisibility());
        assertEquals(View.GONE, activity.webContainer.getVisibility());
        assertEquals(View.VISIBLE, activity.titleView.getVisibility());
        // After 1000 ms the title reads "1" and nothing has loaded; by 3000 ms in total the
        // current URL has loaded.
        idle(1000);
        assertEquals("1", activity.titleView.getText().toString());
        assertNull(loadedUrl(activity));
        idle(2000);
        assertEquals(activity.currentUrl, loadedUrl(activity));
    }

    @Test
    public void pageHideStateDecidesWhatShowsAndNeverRestarts() {
        AppConfig.pageHideEnabled = true;
        // With both flags set this way, the title is hidden and the web container starts gone.
        AppConfig.showTitle = false;
        MainActivity activity = intro();
        assertEquals(View.GONE, activity.titleView.getVisibility());
        assertEquals(View.GONE, activity.webContainer.getVisibility());
        idle(3000);
        assertEquals(activity.currentUrl, loadedUrl(activity));

        // a stored state: no first enter, the page shows, no countdown; the restart needs a first
        // enter and a stored state under the same key "": it never comes
        ConfigStore.values.put("", "hidden");
        activity = intro();
        assertEquals(View.GONE, activity.titleView.getVisibility());
        assertEquals(View.VISIBLE, activity.webContainer.getVisibility());
        // Waiting 3500 ms, longer than the first intro's 3000 ms, shows that no countdown load
        // happens once a state is stored.
        idle(3500);
        assertNull(loadedUrl(activity));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void introButtons() {
        MainActivity activity = intro();
        // The "more" button only shows the force-update toast.
        activity.findViewById(R.id.image_buttons_more).performClick();
        assertEquals(activity.getString(R.string.force_update), ShadowToast.getTextOfLatestToast());

        // Give-up hides the container, stores the state both in ConfigStore and in shared
        // preferences, and loads the current URL.
        click(activity, R.id.image_buttons_giveup);
        assertEquals(View.GONE, activity.webContainer.getVisibility());
        assertEquals("", ConfigStore.values.get(""));
        assertEquals("", activity.getSharedPreferences("", 0).getString("", null));
        assertEquals(activity.currentUrl, loadedUrl(activity));

        // When not locked, the logo and the title act like give-up.
        for (int id : new int[]{R.id.x5_logo, R.id.titlename_view}) {
            click(activity, id);
            assertEquals(View.GONE, activity.webContainer.getVisibility());
            assertEquals(activity.currentUrl, loadedUrl(activity));
        }
        // The menu and about buttons open the full-screen web container, and the exit button
        // closes it again.
        for (int id : new int[]{R.id.xr_pagehide_menu, R.id.xr_btn_about}) {
            click(activity, id);
            assertEquals(View.VISIBLE, activity.fullWebContainer.getVisibility());
            assertEquals("", shadowOf(activity.webView).getLastLoadedUrl());
            activity.findViewById(R.id.xr_btn_exit).performClick();
            assertEquals(View.GONE, activity.fullWebContainer.getVisibility());
        }
    }

    @Test
    public void lockedIntroLogoActsOnlyOnFirstEnter() {
        // Locked: the logo still acts on a first enter, but with a stored state a click leaves the
        // container visible and the URL at click()'s about:blank.
        AppConfig.locked = true;
        MainActivity activity = intro();
        click(activity, R.id.x5_logo);
        assertEquals(View.GONE, activity.webContainer.getVisibility());
        assertEquals(activity.currentUrl, loadedUrl(activity));

        ConfigStore.values.put("", "hidden");
        activity = intro();
        click(activity, R.id.titlename_view);
        assertEquals(View.VISIBLE, activity.webContainer.getVisibility());
        assertEquals("about:blank", loadedUrl(activity));
    }

    @Test
    public void logoAsksCameraPermissionAndOpensWebPageThatClosesWhenLoaded() {
        MainActivity activity = start(null);
        activity.logoImage.performClick();
        // The logo requests a permission and then starts WebPageActivity, which loads
        // AppConfig.homeUrl.
        assertArrayEquals(new String[]{""}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), intent.getComponent().getClassName());

        WebPageActivity page = page(intent);
        assertTrue(page.loadingDialog.isShowing());
        assertEquals(AppConfig.homeUrl, shadowOf(page.webView).getLastLoadedUrl());
        // Finishing on the page's own view, which has a title, closes the page with no toast.
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, AppConfig.homeUrl);
        idle(10);
        assertNull(ShadowToast.getLatestToast()); // a title: no error
        assertTrue(page.isFinishing());
        assertFalse(page.loadingDialog.isShowing());
    }

    @Test
    public void webPageWithoutTitleOrFailingShowsTheErrorAndCloses() {
        // Port 1 has no server, so the page only loads through the client calls fired by hand.
        String url = "http://127.0.0.1:1/p";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        WebPageActivity page = page(intent);
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        // A fresh WebView has no title, so finishing on it counts as an error: one toast and the
        // page closes.
        shadowOf(page.webView).getWebViewClient().onPageFinished(new WebView(page), url); // no title
        idle(10);
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(page.isFinishing());
        assertFalse(page.loadingDialog.isShowing());

        page = page(intent);
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // An error outside the main frame is ignored; only a main-frame error shows a second toast
        // and closes the page.
        client.onReceivedError(page.webView, request(false), null);
        idle(10);
        assertFalse(page.isFinishing());
        client.onReceivedError(page.webView, request(true), null);
        idle(10);
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(page.isFinishing());
        assertFalse(page.loadingDialog.isShowing());
    }

    @Test
    @Config(shadows = NoCamera.class)
    public void logoWithoutCameraShowsItsToast() {
        MainActivity activity = start(null);
        activity.logoImage.performClick();
        assertEquals(activity.getString(R.string.no_camera), ShadowToast.getTextOfLatestToast());
        // Without a camera the toast is shown and the permission request is still recorded, but no
        // web page follows it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void webActivityShowsItsPageWithJsBridgeAndSurvivesAConfigurationChange() {
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class).setup();
        WebActivity activity = controller.get();
        WebView view = (WebView) activity.webView.getView();
        assertEquals("", shadowOf(view).getLastLoadedUrl());
        assertSame(activity, ((JsBridge) shadowOf(view).getJavascriptInterface("")).activity);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // assertSame shows the controller kept the same instance through the orientation change
        // instead of recreating it.
        controller.configurationChange(landscape);
        assertSame(activity, controller.get());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startupPermissionsAskNothingAsSplitCutsTheSettingIntoCharacters() {
        AppConfig.requestPermissions = true;
        // The key and settings are set before start, as the start-up permission check reads them
        // then; still no permission is requested.
        AppConfig.umengKey = "key";
        AppConfig.permissionSettings = "true,true,true,true";
        MainActivity activity = intro();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AppConfig.permissionSettings = "true"; // four characters: four times parseBoolean of one
        click(activity, R.id.image_buttons_giveup);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
