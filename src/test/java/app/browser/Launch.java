/*
 * Starts the app the way a launcher would, inside Robolectric, and reports what it finds instead
 * of checking it. The single test builds the intent and lets the main looper run. It then reads
 * public fields of the activity to pick the shown web view and the bars, prints one line for each,
 * draws the decor view into a bitmap and saves it. shownText is its only helper.
 */
package app.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import app.browser.container.WebContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under its host: builds BrowserApp, launches MainActivity from the launcher intent
 * (with -Durl=... as its data), runs the main looper past the web-view setup, prints what the screen
 * holds and writes target/launch.png. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("app.browser", MainActivity.class.getName());
        String url = System.getProperty("url");
        // A missing or empty url property leaves the intent without data, so the activity gets a
        // plain launcher intent.
        if (url != null && !url.isEmpty()) {
            intent.setData(Uri.parse(url));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // idleFor moves the main looper's clock 50 ms ahead and runs what falls due, so work
        // posted during setup has run before the fields below are read.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(50));

        boolean x5 = activity.currentContainer instanceof WebContainer;
        // The container's type decides which view is inspected; shown may be null, and the
        // loaded-URL line then prints null.
        android.webkit.WebView shown = x5 ? (android.webkit.WebView) activity.x5WebView.getView() : activity.systemWebView;
        System.out.println("web view:   " + (x5 ? "X5 WebContainer" : "SystemWebView"));
        System.out.println("loaded URL: " + (shown == null ? null : shadowOf(shown).getLastLoadedUrl()));
        System.out.println("URL bar:    " + activity.urlEditText.getText());
        System.out.println("top bar:    " + shownText(activity.topContainer));
        System.out.println("tool bar:   " + shownText(activity.findViewById(R.id.xr_bytebrowser_bottombar)));
        System.out.println("bottom bar: " + shownText(activity.bottomContainer));
        System.out.println("download bar: " + shownText(activity.bottomBar));

        View root = activity.getWindow().getDecorView();
        // Math.max keeps each side at least 1, because createBitmap rejects a zero width or
        // height, as a decor view with no layout would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Null, INVISIBLE and GONE all count as hidden.
     */
    private static String shownText(View view) {
        return view != null && view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
