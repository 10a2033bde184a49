package app.browser;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import app.config.AppConfig;
import app.update.AppHelper;
import app.update.TbsWebLongClickListener;
import app.update.WebLongClickListener;
import app.webview.JsBridge;
import app.webview.JsBridge2;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PageFilesTest extends AppTest {
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
    private final List<String> toasts = new ArrayList<>();

    private MainActivity open(boolean x5, boolean storage) {
        AppConfig.useX5 = x5;
        MainActivity a = start(null);
        ShadowEnvironment.addExternalDir("ext"); // a storage volume, which isExternalStorageManager() reads
        shadowOf(a.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.permissionToOp(Manifest.permission.MANAGE_EXTERNAL_STORAGE),
                Process.myUid(), a.getPackageName(), storage ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
        toasts.clear();  // AppHelper.showToast reuses its one toast: record each text it is given
        AppHelper.toast = new Toast(a) {
            @Override public void setText(CharSequence s) { toasts.add(s.toString()); super.setText(s); }
        };
        return a;
    }

    private static void down(MainActivity a, String url, String name) {
        Object bridge = shadowOf(shownView(a)).getJavascriptInterface("");
        if (bridge instanceof JsBridge2) ((JsBridge2) bridge).down(url, name); else ((JsBridge) bridge).down(url, name);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) { idle(10); Thread.sleep(10); }
        assertTrue(done.getAsBoolean());
    }

    /** The web view's long-click listener: Robolectric's WebView provider does not hand performLongClick to it. */
    private static View.OnLongClickListener longClickListener(View view) throws Exception {
        Field info = View.class.getDeclaredField("mListenerInfo");
        info.setAccessible(true);
        Field listener = info.getType().getDeclaredField("mOnLongClickListener");
        listener.setAccessible(true);
        return (View.OnLongClickListener) listener.get(info.get(view));
    }

    private static AlertDialog longPress(MainActivity a, int type, String url, boolean consumed) throws Exception {
        WebView view = shownView(a);
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(type, url));
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(consumed, longClickListener(view).onLongClick(view));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        return menu == before ? null : menu;
    }

    private static void drainStarted(MainActivity a) {
        while (shadowOf(a).getNextStartedActivity() != null) { }
    }

    @Test
    public void downSavesThePayloadAndRenamesByContentInBothWebViews() throws Exception {
        for (boolean x5 : new boolean[]{true, false}) {
            MainActivity a = open(x5, true);
            // the hidden separator is found at 0: only the first character is cut; dir and path prefix are
            // hidden, so the file lands in the working directory; the hidden pending extension "" matches
            // every path and replace("", ext) puts the detected extension between all characters
            String saved = "pf.bin".replace("", "png");
            try {
                down(a, ",iVBORw0KGgo=", "pf.bin");
                assertArrayEquals(new String[]{"", ""}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
                assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
                assertArrayEquals(PNG, Files.readAllBytes(new File(saved).toPath()));
                assertFalse(new File("pf.bin").exists());
                // saved message, then openFile's FileProvider refuses the working directory: the error toast ""
                assertEquals(Arrays.asList(String.format(a.getString(2131492916), saved), ""), toasts);
            } finally {
                new File(saved).delete();
                new File("pf.bin").delete();
            }
        }
    }

    @Test
    public void downRefusesWithoutStorageEmptyOrPathNamesAndBadPayloads() throws Exception {
        MainActivity a = open(false, false);
        down(a, ",iVBORw0KGgo=", "pf.png");
        assertTrue(a.storageDialog.isShowing());
        assertTrue(toasts.isEmpty());
        assertFalse(new File("pf.png").exists());

        a = open(false, true);
        down(a, "data:image/png;base64,iVBORw0KGgo=", ""); // the random name's MIME cut fails on the hidden separator
        down(a, ",iVBORw0KGgo=", "../pf.png");              // not a plain name
        down(a, ",iVBORw0KGgo=", ".");
        down(a, ",a", "pf.png");                            // not base64: nothing is written
        assertEquals(Arrays.asList("", "", "", ""), toasts);
        assertFalse(new File("../pf.png").exists());
        assertFalse(new File("pf.png").exists());
    }

    @Test
    public void getSourceSetsDebugModeAndOpenImageDoesNothing() {
        for (boolean x5 : new boolean[]{true, false}) {
            MainActivity a = open(x5, true);
            Object bridge = shadowOf(shownView(a)).getJavascriptInterface("");
            String page = loadedUrl(a);
            for (String value : new String[]{"true", "other", "false", "other"}) {
                boolean before = BrowserApp.debugMode;
                if (x5) ((JsBridge2) bridge).getSource(value); else ((JsBridge) bridge).getSource(value);
                assertEquals(value.equals("other") ? before : value.equals("true"), BrowserApp.debugMode);
            }
            if (x5) ((JsBridge2) bridge).openImage("http://127.0.0.1:1/a.png"); else ((JsBridge) bridge).openImage("http://127.0.0.1:1/a.png");
            assertEquals(page, loadedUrl(a));
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void longPressOnAnImageSavesItUnderPicturesInBothWebViews() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> { ex.sendResponseHeaders(200, PNG.length); ex.getResponseBody().write(PNG); ex.close(); });
        server.start();
        try {
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            for (boolean x5 : new boolean[]{false, true}) {
                MainActivity a = open(x5, true);
                // an image at the server's root: guessFileName's hidden cuts fall back to the URL's hash
                String url = x5 ? "data:image/png;base64,iVBORw0KGgo=" : "http://127.0.0.1:" + server.getAddress().getPort() + "/";
                File file = new File(pictures, Math.abs(url.hashCode()) + (x5 ? ".png" : ""));
                AlertDialog menu = longPress(a, WebView.HitTestResult.IMAGE_TYPE, url, true);
                assertEquals(a.getString(R.string.select_action), shadowOf(menu).getTitle().toString());
                assertArrayEquals(new String[]{a.getString(R.string.save), a.getString(R.string.copy), a.getString(R.string.share),
                        a.getString(R.string.cancel)}, Arrays.stream(shadowOf(menu).getItems()).map(String::valueOf).toArray());
                assertArrayEquals(new String[]{"", "", "", ""}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
                shadowOf(menu).clickOnItem(0);
                assertFalse(menu.isShowing());
                String message = String.format(a.getString(R.string.file_saved), file.getAbsolutePath());
                await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
                assertArrayEquals(PNG, Files.readAllBytes(file.toPath()));

                menu = longPress(a, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, url, true);
                drainStarted(a); // the permission requests
                shadowOf(menu).clickOnItem(3); // cancel only closes
                assertFalse(menu.isShowing());
                idle(100);
                assertNull(shadowOf(a).getNextStartedActivity());
                assertFalse(a.getSystemService(ClipboardManager.class).hasPrimaryClip());
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void longPressMenuCopiesAndSharesTheImageUrl() throws Exception {
        MainActivity a = open(true, true);
        String url = "http://127.0.0.1:1/i.png";
        shadowOf(longPress(a, WebView.HitTestResult.IMAGE_TYPE, url, true)).clickOnItem(1);
        ClipboardManager clipboard = a.getSystemService(ClipboardManager.class);
        await(clipboard::hasPrimaryClip);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        AlertDialog menu = longPress(a, WebView.HitTestResult.IMAGE_TYPE, url, true);
        drainStarted(a);
        shadowOf(menu).clickOnItem(2);
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void longPressNeedsStorageAndAnImageAndIsSwallowedWhenTurnedOff() throws Exception {
        for (boolean x5 : new boolean[]{true, false}) {
            MainActivity a = open(x5, false);
            AlertDialog shown = longPress(a, WebView.HitTestResult.IMAGE_TYPE, "http://127.0.0.1:1/i.png", false);
            assertSame(a.storageDialog, shown);
            assertTrue(shown.isShowing());

            a = open(x5, true);
            assertNull(longPress(a, WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://127.0.0.1:1/", false));
            AppConfig.longPressEnabled = false;
            assertNull(longPress(a, WebView.HitTestResult.IMAGE_TYPE, "http://127.0.0.1:1/i.png", true));
            AppConfig.longPressEnabled = true;
        }
    }

    @Test
    public void refreshTaskUpdatesTheNavButtonsEveryTwoSecondsInBothWebViews() throws Exception {
        for (boolean x5 : new boolean[]{true, false}) {
            MainActivity a = open(x5, false);
            // LongClickConsumer, set first, gives way to the image menu's listener
            assertSame(x5 ? TbsWebLongClickListener.class : WebLongClickListener.class, longClickListener(shownView(a)).getClass());
            assertEquals(255, a.backButton.getImageAlpha());
            idle(2000);
            assertEquals(120, a.backButton.getImageAlpha());
            shadowOf(shownView(a)).setCanGoBack(true);
            idle(2000);
            assertEquals(255, a.backButton.getImageAlpha());
        }
    }

    @Test
    public void withLongPressDisabledNoRefreshTaskRuns() {
        AppConfig.disableLongPress = true;
        MainActivity a = open(false, false);
        idle(4100);
        assertEquals(255, a.backButton.getImageAlpha());
    }
}
