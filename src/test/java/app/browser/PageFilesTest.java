/*
 * Tests the paths that write or hand on page content. These are the JavaScript bridge's down,
 * getSource and openImage calls, the long-press image menu with save, copy, share and cancel, and
 * the periodic refresh of the back button. open starts the activity with the chosen web view and
 * sets the all-files-access app op to allowed or ignored, so storage is granted or refused. It
 * also replaces AppHelper's shared toast with one that records every text. Work that finishes
 * later is waited for with await, and files the tests write are deleted in finally blocks because
 * they land on the real file system.
 */
package app.browser;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.os.Environment;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import app.config.AppConfig;
import app.update.AppHelper;
import app.update.TbsWebLongClickListener;
import app.update.WebLongClickListener;
import app.webview.SystemJsBridge;
import app.webview.X5JsBridge;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.*;

import static android.webkit.WebView.HitTestResult.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PageFilesTest extends AppTest {
    /**
     * The bytes expected in the saved file of the first test and served by the local server in the
     * long-press test.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
    private final List<String> toasts = new ArrayList<>();

    private MainActivity open(boolean x5, boolean storage) {
        AppConfig.useX5 = x5;
        MainActivity a = start(null);
        ShadowEnvironment.addExternalDir("ext"); // a volume for isExternalStorageManager()
        // MODE_ALLOWED or MODE_IGNORED for the MANAGE_EXTERNAL_STORAGE op is what decides whether
        // the app sees storage access.
        shadowOf(a.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.permissionToOp(Manifest.permission.MANAGE_EXTERNAL_STORAGE),
                Process.myUid(), a.getPackageName(), storage ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
        toasts.clear(); // AppHelper.showToast reuses one toast: record each text
        AppHelper.toast = new Toast(a) {
            // super.setText keeps the toast itself working while each text is recorded.
            @Override public void setText(CharSequence s) { toasts.add(s.toString()); super.setText(s); }
        };
        return a;
    }

    private static void down(MainActivity a, String url, String name) {
        Object b = shadowOf(shownView(a)).getJavascriptInterface("");
        // The registered bridge is either an X5JsBridge or a SystemJsBridge, depending on the
        // view, and the cast is chosen by its class.
        if (b instanceof X5JsBridge) ((X5JsBridge) b).down(url, name); else ((SystemJsBridge) b).down(url, name);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds, each idling the looper 10 ms and sleeping 10 ms of real time, so
        // work on other threads can finish. The final assertion turns a timeout into a test
        // failure.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) { idle(10); Thread.sleep(10); }
        assertTrue(done.getAsBoolean());
    }

    /** Robolectric's WebView provider does not pass performLongClick on to the listener: call it. */
    private static View.OnLongClickListener longClickListener(View view) throws Exception {
        // Reads View's private ListenerInfo and then its long-click listener. If the view has no
        // ListenerInfo, reading the field of null throws a NullPointerException.
        Field info = View.class.getDeclaredField("mListenerInfo");
        info.setAccessible(true);
        Field listener = info.getType().getDeclaredField("mOnLongClickListener");
        listener.setAccessible(true);
        return (View.OnLongClickListener) listener.get(info.get(view));
    }

    private static AlertDialog longPress(MainActivity a, int type, String url, boolean consumed) throws Exception {
        WebView view = shownView(a);
        // The shadow's hit test result is what the listener reads to decide on the menu: its type
        // and URL.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(type, url));
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // The listener's return value must match whether the press is expected to be consumed.
        assertEquals(consumed, longClickListener(view).onLongClick(view));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // null when no new AlertDialog appeared.
        return menu == before ? null : menu;
    }

    private static void drainStarted(MainActivity a) { // the permission requests
        // Empties the queue, so a later check sees only what the menu click started.
        while (shadowOf(a).getNextStartedActivity() != null) { }
    }

    @Test
    public void downSavesAndRenamesByContentInBothWebViews() throws Exception {
        for (boolean x5 : new boolean[]{true, false}) {
            MainActivity a = open(x5, true);
            // hidden strings: the cut drops the first character, the file goes to the working directory,
            // the pending extension "" matches and replace("", ext) puts ext between all characters
            String saved = "pf.bin".replace("", "png");
            try {
                down(a, ",iVBORw0KGgo=", "pf.bin");
                // Saving is expected to ask for permissions first.
                assertArrayEquals(new String[]{"", ""}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
                assertArrayEquals(PNG, Files.readAllBytes(new File(saved).toPath()));
                // Only the renamed file may remain; the original name must not be left behind.
                assertFalse(new File("pf.bin").exists());
                // saved message, then FileProvider refuses the working directory to openFile: the error toast ""
                assertEquals(asList(String.format(a.getString(2131492916), saved), ""), toasts);
            } finally {
                // Both names are removed whatever the assertions did, so a failed run leaves no
                // file for the next one.
                new File(saved).delete();
                new File("pf.bin").delete();
            }
        }
    }

    @Test
    public void downRefusesWithoutStorageBadNamesOrPayloads() {
        try {
            MainActivity a = open(false, false);
            down(a, ",iVBORw0KGgo=", "pf.png");
            // Without storage the storage dialog is shown and nothing is toasted.
            assertTrue(a.storageDialog.isShowing());
            assertTrue(toasts.isEmpty());

            a = open(false, true);
            down(a, "data:image/png;base64,iVBORw0KGgo=", ""); // the random name's MIME cut fails on the hidden separator
            down(a, ",iVBORw0KGgo=", "../pf.png");              // not plain names
            down(a, ",iVBORw0KGgo=", ".");
            down(a, ",a", "pf.png");                            // not base64
            // Each of the four refused calls is expected to give one toast.
            assertEquals(asList("", "", "", ""), toasts);
            // Neither a path outside the working directory nor the plain name may have been
            // written.
            assertFalse(new File("../pf.png").exists());
            assertFalse(new File("pf.png").exists());
        } finally {
            new File("../pf.png").delete();
            new File("pf.png").delete();
        }
    }

    @Test
    public void getSourceSetsDebugModeAndOpenImageDoesNothing() {
        for (boolean x5 : new boolean[]{true, false}) {
            MainActivity a = open(x5, true);
            Object b = shadowOf(shownView(a)).getJavascriptInterface("");
            String page = loadedUrl(a);
            for (String value : new String[]{"true", "other", "false", "other"}) {
                boolean before = BrowserApp.debugMode;
                if (x5) ((X5JsBridge) b).getSource(value); else ((SystemJsBridge) b).getSource(value);
                // "other" leaves debugMode as it was, while "true" and "false" set it; the
                // sequence runs true, true, false, false.
                assertEquals(value.equals("other") ? before : value.equals("true"), BrowserApp.debugMode);
            }
            if (x5) ((X5JsBridge) b).openImage(page); else ((SystemJsBridge) b).openImage(page);
            // openImage with the current page neither loads anything new nor starts an activity.
            assertEquals(page, loadedUrl(a));
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void longPressSavesTheImageUnderPicturesInBothWebViews() throws Exception {
        // Port 0 lets the system pick a free port; the server returns the PNG bytes for any path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> { ex.sendResponseHeaders(200, PNG.length); ex.getResponseBody().write(PNG); ex.close(); });
        server.start();
        try {
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            for (boolean x5 : new boolean[]{false, true}) {
                MainActivity a = open(x5, true);
                // an image at the server's root: guessFileName's hidden cuts fall back to the URL's hash
                String url = x5 ? "data:image/gif;base64,R0lGODlh" : "http://127.0.0.1:" + server.getAddress().getPort() + "/";
                // The file name comes from the absolute hash code of the URL, with ".gif" only in
                // the data-URL pass.
                File file = new File(pictures, Math.abs(url.hashCode()) + (x5 ? ".gif" : ""));
                AlertDialog menu = longPress(a, IMAGE_TYPE, url, true);
                assertEquals(asList(a.getString(R.string.save), a.getString(R.string.copy), a.getString(R.string.share),
                        a.getString(R.string.cancel)), asList(shadowOf(menu).getItems()));
                // Showing the menu is expected to ask for permissions.
                assertArrayEquals(new String[]{"", "", "", ""}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
                shadowOf(menu).clickOnItem(0);
                assertFalse(menu.isShowing());
                String message = String.format(a.getString(R.string.file_saved), file.getAbsolutePath());
                // The save finishes later, so the test waits for the saved-file toast before
                // reading the file.
                await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
                // The X5 pass saves the data URL's content, so its file is expected to hold the
                // bytes of "GIF89a".
                assertArrayEquals(x5 ? "GIF89a".getBytes() : PNG, Files.readAllBytes(file.toPath()));

                // An image inside a link opens the same menu.
                menu = longPress(a, SRC_IMAGE_ANCHOR_TYPE, url, true);
                drainStarted(a);
                shadowOf(menu).clickOnItem(3); // cancel only closes
                assertFalse(menu.isShowing());
                idle(100);
                assertNull(shadowOf(a).getNextStartedActivity());
                // Cancel neither starts an activity nor fills the clipboard.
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
        // Item 1 copies: the clipboard is expected to end up holding the URL as text.
        shadowOf(longPress(a, IMAGE_TYPE, url, true)).clickOnItem(1);
        ClipboardManager clipboard = a.getSystemService(ClipboardManager.class);
        await(clipboard::hasPrimaryClip);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        AlertDialog menu = longPress(a, IMAGE_TYPE, url, true);
        drainStarted(a);
        // Item 2 shares: a chooser is expected around an ACTION_SEND intent with the URL as
        // EXTRA_TEXT.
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
            // Without storage the press is not consumed, and the menu slot is taken by the shown
            // storage dialog.
            AlertDialog shown = longPress(a, IMAGE_TYPE, "http://127.0.0.1:1/i.png", false);
            assertTrue(shown == a.storageDialog && shown.isShowing());

            a = open(x5, true);
            // A plain link gets no menu and the press is not consumed.
            assertNull(longPress(a, SRC_ANCHOR_TYPE, "http://127.0.0.1:1/", false));
            AppConfig.longPressEnabled = false;
            // With longPressEnabled off the press is consumed but no menu opens; the flag is then
            // turned back on for the next pass.
            assertNull(longPress(a, IMAGE_TYPE, "http://127.0.0.1:1/i.png", true));
            AppConfig.longPressEnabled = true;
        }
    }

    @Test
    public void refreshTaskRunsEvery2sUnlessLongPressIsDisabled() throws Exception {
        for (boolean x5 : new boolean[]{true, false}) {
            MainActivity a = open(x5, false);
            // LongClickConsumer, set first, gives way to the image menu's listener
            assertSame(x5 ? TbsWebLongClickListener.class : WebLongClickListener.class, longClickListener(shownView(a)).getClass());
            // Full alpha at first; after 2 s with no back history the refresh dims it to 120, and
            // with canGoBack on, the next refresh restores 255.
            assertEquals(255, a.backButton.getImageAlpha());
            idle(2000);
            assertEquals(120, a.backButton.getImageAlpha());
            shadowOf(shownView(a)).setCanGoBack(true);
            idle(2000);
            assertEquals(255, a.backButton.getImageAlpha());
        }
        AppConfig.disableLongPress = true; // no RefreshTask
        MainActivity a = open(false, false);
        // 4100 ms covers two refresh periods, yet the alpha is expected to stay at 255.
        idle(4100);
        assertEquals(255, a.backButton.getImageAlpha());
    }
}
