package app.browser;

import android.content.Intent;
import android.net.Uri;

import app.config.AppConfig;
import app.update.AppHelper;
import app.update.ConfigStore;
import app.update.ToastHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: restores the settings and the static state that a test changes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private final Map<Field, Object> settings = new HashMap<>();

    @Before
    public final void keepSettings() throws Exception {
        for (Field field : AppConfig.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) settings.put(field, field.get(null));
        }
    }

    @After
    public final void restoreSettings() throws Exception {
        for (Map.Entry<Field, Object> entry : settings.entrySet()) entry.getKey().set(null, entry.getValue());
        BrowserApp.debugMode = false;
        BrowserApp.initialized = false;
        ConfigStore.values.clear();
        ToastHelper.cache.clear();
        AppHelper.toast = null;
        AppHelper.worker = null;
        AppHelper.prefs = null;
        AppHelper.textZoom = 100;
        // FileProvider keeps the storage roots it found first; the next test may have others
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Launches MainActivity from the launcher, optionally with a URL, and runs its web-view setup. */
    protected static MainActivity start(String url) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("app.browser", MainActivity.class.getName());
        if (url != null) intent.setData(Uri.parse(url));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(50);
        return activity;
    }

    protected static void idle(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The android.webkit.WebView that shows the page, X5 or system. */
    protected static android.webkit.WebView shownView(MainActivity activity) {
        return activity.currentContainer instanceof app.browser.container.WebContainer
                ? (android.webkit.WebView) activity.x5WebView.getView() : activity.systemWebView;
    }

    protected static String loadedUrl(MainActivity activity) {
        return shadowOf(shownView(activity)).getLastLoadedUrl();
    }
}
