/*
 * Robolectric tests of the browser's download path, run against a local HttpServer that serves a
 * fixed 20000-byte body. Each test drives the activity's download listener, the confirm and
 * storage dialogs, or the bottom progress bar, then checks the outcome through toasts, dialogs,
 * started intents and files in a shadowed Pictures folder. serve() starts a fresh server per test,
 * and stopServer releases the latch and stops it so no handler thread stays blocked. waitFor
 * alternates looper idling with real sleeps, because download progress arrives on other threads
 * and is posted back to the main thread. storage() has to run before a download is confirmed so
 * the target folder exists, is empty and reports free space.
 */
package app.browser;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.view.View;

import alert.AlertDialogWrapper;
import app.config.AppConfig;
import app.update.AppHelper;
import app.update.ToastHelper;
import app.web.ActionRunnable;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTest {
    /**
     * Only its length drives the checks: the handler sends the first 10000 bytes, flushes, then
     * sends the other 10000.
     */
    private static final byte[] BODY = new byte[20000];
    private HttpServer server;
    /**
     * Counts every request the handler receives, redirects and HEAD included, so an assertion of 0
     * proves the code under test never reached the network.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Latch that a /slow handler waits on between the two halves; it is released by the test, by
     * stopServer, or by the 5-second timeout.
     */
    private final CountDownLatch hold = new CountDownLatch(1);

    /** Serves BODY as /files/report.txt, half of it then a pause as /slow/big.bin, a 302 at the root. */
    private String serve() throws Exception {
        // Port 0 lets the system choose a free port, and the returned base URL is built from the
        // port actually bound, so tests never clash on a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Counted before any branch so the 302 and HEAD replies are included as well.
            requests.incrementAndGet();
            String path = ex.getRequestURI().getPath();
            // The root answers 302 with length -1, which sends headers only and no body.
            if (path.equals("/")) {
                ex.getResponseHeaders().add("Location", "/files/report.txt");
                ex.sendResponseHeaders(302, -1);
                ex.close();
                return;
            }
            // The header is set before the HEAD check, so a HEAD reply reports 20000 bytes without
            // sending any of them.
            ex.getResponseHeaders().add("Content-Length", String.valueOf(BODY.length));
            if (ex.getRequestMethod().equals("HEAD")) {
                ex.sendResponseHeaders(200, -1);
                ex.close();
                return;
            }
            // Declaring the full length up front lets the client compute a percentage from the
            // first half alone.
            ex.sendResponseHeaders(200, BODY.length);
            try (OutputStream out = ex.getResponseBody()) {
                Thread.sleep(300); // the network's delay: the main thread takes the download's start first
                // Flushing the first half lets the client report partial progress while a /slow
                // handler then waits on the latch.
                out.write(BODY, 0, BODY.length / 2);
                out.flush();
                if (path.startsWith("/slow")) hold.await(5, TimeUnit.SECONDS);
                out.write(BODY, BODY.length / 2, BODY.length / 2);
            } catch (Exception ignored) {
            }
        });
        // A cached pool gives each exchange its own thread, so a handler blocked on the latch
        // cannot stall a later request such as the big2 download.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Counted down first so any blocked handler wakes at once instead of waiting out its 5
        // seconds; stop(0) and shutdownNow then end the server and interrupt its threads.
        hold.countDown();
        if (server != null) {
            server.stop(0);
            ((ExecutorService) server.getExecutor()).shutdownNow();
        }
    }

    /**
     * Polls up to 500 rounds of idle(20) plus a 10 ms real sleep, so server threads make progress
     * between main-looper runs; it returns silently on timeout, which is why every caller asserts
     * the condition again afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle(20);
            Thread.sleep(10);
        }
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Storage as on a device: Pictures on the external storage, with room; okdownload's provider created. */
    private static File storage() {
        // one place for all tests: FileProvider keeps the roots it found first
        File ext = new File("target/test-external").getAbsoluteFile();
        // Both roots point to the same folder, so the public Pictures folder is
        // target/test-external/Pictures.
        ShadowEnvironment.setExternalStorageDirectory(ext.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(ext.toPath());
        ShadowEnvironment.addExternalDir("ext");
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("app.browser.com.liulishuo.okdownload");
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Emptying the folder keeps the byte and length checks tied to this test's file only;
        // mkdirs just above ensures listFiles has a folder to list.
        for (File old : dir.listFiles()) old.delete();
        // Registers 1024 total, free and available blocks for the folder, so a space check against
        // it finds room.
        ShadowStatFs.registerStats(dir, 1024, 1024, 1024);
        return dir;
    }

    /** The download dialog as saveImageOrDownload's HTTP branch makes it. */
    private static DialogBuilderWrapper confirm(MainActivity activity, String url) {
        // Runs on the test thread, so the dialog already exists on return; the cast assumes
        // storage access is granted, otherwise the latest dialog is the storage dialog, as the SDK
        // 29 test shows.
        new ResolveRunnable(activity, activity, url).run();
        return (DialogBuilderWrapper) ShadowDialog.getLatestDialog();
    }

    @Test
    public void x5DownloadLinkRunsTheScriptBranchAndSaysDone() throws Exception {
        String url = serve() + "/files/report.txt";
        MainActivity activity = start(null);
        // The listener is fired directly with type text/plain and length 9; the toast is awaited
        // because the result is posted back.
        shadowOf(shownView(activity)).getDownloadListener().onDownloadStart(url, "", "", "text/plain", 9);
        String done = activity.getString(R.string.download_complete_open);
        waitFor(() -> done.equals(toast()));
        assertEquals(done, toast());
        // the hidden prefix sends every URL to the script branch: the page gets "" + url + url, the server nothing
        assertEquals(url + url, loadedUrl(activity));
        assertEquals(0, requests.get());
    }

    @Test
    public void systemDownloadLinkOfDataImageTakesTheScriptBranchHiddenPrefix() throws Exception {
        // With X5 turned off, the listener under test is the system WebView's.
        AppConfig.useX5 = false;
        MainActivity activity = start(null);
        String url = "data:image/png;base64,iVBORw0KGgo=";
        shadowOf(activity.systemWebView).getDownloadListener().onDownloadStart(url, "", "", "image/png", 9);
        String done = activity.getString(R.string.download_complete_open);
        waitFor(() -> done.equals(toast()));
        assertEquals(done, toast());
        assertEquals(url + url, loadedUrl(activity)); // nothing decoded and saved
    }

    @Test
    public void downloadsTurnedOffShowUrlIsNull() throws Exception {
        AppConfig.allowDownload = false;
        MainActivity activity = start(null);
        String page = loadedUrl(activity);
        // Port 1 is never contacted; the call returns false and only posts the toast, which
        // idle(50) then delivers.
        assertFalse(activity.saveImageOrDownload(activity, "http://127.0.0.1:1/a.zip"));
        idle(50);
        assertEquals(activity.getString(R.string.xr_url_is_null), toast());
        assertEquals(page, loadedUrl(activity));
        // a thread without a looper hands its toast to the main thread and ends
        AppHelper.toast = null;
        Thread plain = new Thread(() -> AppHelper.showToast(activity, page));
        // A daemon thread with a bounded join cannot hang the run; isAlive being false shows the
        // call returned without a looper of its own.
        plain.setDaemon(true);
        plain.start();
        plain.join(1000);
        assertFalse(plain.isAlive());
        idle(10);
        assertEquals(page, toast());
    }

    @Test
    public void confirmDialogAsksForStorageThenShowsTheShortenedName() {
        MainActivity activity = start(null);
        storage();
        // Setting MANAGE_EXTERNAL_STORAGE to ignored makes resolving the URL show the storage
        // dialog instead of the confirm dialog.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.permissionToOp(Manifest.permission.MANAGE_EXTERNAL_STORAGE),
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        // 19 + 50 + 4 = 73 characters, so the last 40 are "efghij" followed by three "abcdefghij"
        // and ".apk", which the second dialog's message is expected to show.
        String url = "http://127.0.0.1:1/" + "abcdefghij".repeat(5) + ".apk";
        new ResolveRunnable(activity, activity, url).run();
        AlertDialogWrapper storage = activity.storageDialog;
        assertTrue(storage.isShowing());
        assertEquals(activity.getString(R.string.xr_download_need_storage), shadowOf(storage).getMessage().toString());
        storage.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertFalse(storage.isShowing());
        // Pressing the positive button dismisses the dialog and starts a settings activity.
        assertEquals("", shadowOf(activity).getNextStartedActivity().getAction()); // the hidden settings action

        // Once access is allowed, the same URL now reaches the confirm dialog.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.permissionToOp(Manifest.permission.MANAGE_EXTERNAL_STORAGE),
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        DialogBuilderWrapper dialog = confirm(activity, url);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(2131492940), dialog.title);
        // no cached name: the hidden cuts fail and the URL keeps its last 40 characters
        assertEquals(String.format(activity.getString(2131492911), url.substring(url.length() - 40)), dialog.message);
        // Clicking this view only closes the dialog; no download starts, which is why the bottom
        // bar is still gone at the end.
        dialog.findViewById(2131230855).performClick();
        assertFalse(dialog.isShowing());

        // The cache is keyed by the exact URL, so this entry replaces the shortened URL in the
        // next dialog's message.
        ToastHelper.cache.put(url, "report.apk");
        assertEquals(String.format(activity.getString(2131492911), "report.apk"), confirm(activity, url).message);
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
    }

    @Test
    public void beforeApi30TheConfirmDialogRequestsStoragePermissionWithSdkIntSetTo29() {
        // only SDK 35 is at hand here: the check reads Build.VERSION.SDK_INT, set for its run
        MainActivity activity = start(null);
        // The real value is restored in finally, so later tests see it even if run throws.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            new ResolveRunnable(activity, activity, "http://127.0.0.1:1/a.zip").run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // At level 29 the confirm dialog is not shown; the storage dialog is, and its button
        // requests the permissions under request code 1.
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogBuilderWrapper);
        activity.storageDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertArrayEquals(MainActivity.shareTexts, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void okDownloadsIntoPicturesShowsProgressAndOpensTheFile() throws Exception {
        String url = serve() + "/files/report.txt";
        MainActivity activity = start(null);
        File dir = storage();
        // Clicking this view starts the download; the bar and disabled left button are checked at
        // once, well before the handler's 300 ms delay ends.
        confirm(activity, url).findViewById(2131230891).performClick();
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
        assertFalse(activity.leftButton.isEnabled());
        assertEquals(dir, activity.downloadTask.getParentFile());
        // After the bar hides, idle(50) flushes the remaining posted updates before the file and
        // the text are checked.
        waitFor(() -> activity.bottomBar.getVisibility() == View.GONE);
        idle(50);
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
        File file = new File(dir, "report.txt");
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        String size = AppHelper.formatSize(BODY.length);
        // The final progress line is the percentage, two spaces, then done and total sizes in the
        // same format.
        assertEquals("100%  " + size + " / " + size, activity.detailsView.getText().toString());

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("report.txt", shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        Intent view = shadowOf(activity).getNextStartedActivity();
        // The viewer intent carries a content URI under this app's own authority, the file's MIME
        // type and a read grant, so another app can open the file.
        assertEquals("content", view.getData().getScheme());
        assertEquals("app.browser", view.getData().getAuthority());
        assertEquals("text/plain", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void middleButtonCancelsAndRightButtonCancelsAndHides() throws Exception {
        String url = serve() + "/slow/big.bin";
        MainActivity activity = start(null);
        File big = new File(storage(), "big.bin");
        confirm(activity, url).findViewById(2131230891).performClick();
        // A percentage appears only after the first half has arrived, so the handler is now
        // blocked on the latch.
        waitFor(() -> activity.detailsView.getText().toString().contains("%"));
        // Cancelling re-enables the left button and disables the middle one, but the bar stays
        // until the task's end is reported.
        activity.middleButton.performClick();
        assertTrue(activity.leftButton.isEnabled());
        assertFalse(activity.middleButton.isEnabled());
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
        waitFor(() -> activity.bottomBar.getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.bottomBar.getVisibility()); // the cancelled task's end: UiRunnable 0
        // Only the first half was received before the cancel, so the file never reaches 20000
        // bytes.
        assertNotEquals(BODY.length, big.length());

        big = new File(big.getParentFile(), "big2.bin"); // a new URL: okdownload would match the same URL to the old task by id
        confirm(activity, url.replace("big", "big2")).findViewById(2131230891).performClick();
        // The right button hides the bar at once, not after the task ends.
        activity.rightButton.performClick();
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
        assertTrue(activity.leftButton.isEnabled());
        // Releasing the latch lets the server send the second half; the file staying short shows
        // the task was cancelled.
        hold.countDown();
        Thread.sleep(1000); // time enough for the rest to arrive, were it still downloading
        idle(50);
        assertNotEquals(BODY.length, big.length()); // not finished
    }

    @Test
    public void doneDialogWithoutAViewerShowsTheErrorToast() throws Exception {
        MainActivity activity = start(null);
        File file = new File(storage(), "report.txt");
        Files.write(file.toPath(), BODY);
        // Run directly with status 0 to show the done dialog without any download.
        new ActionRunnable(file, 0, activity).run(); // as DownloadProgressListener posts it
        // With this check on, starting an activity that nothing can handle throws
        // ActivityNotFoundException, and the positive button turns that into a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(toast().startsWith("android.content.ActivityNotFoundException"));
    }

    @Test
    public void fileNameRules() throws Exception {
        // the hidden pattern has no group: no header yields a name, so storeHeader caches nothing
        assertNull(MainActivity.parseContentDisposition("attachment; filename*=UTF-8''r%C3%A9sum%C3%A9.pdf"));
        assertNull(MainActivity.parseContentDisposition("attachment; filename=\"report.pdf\""));
        assertNull(MainActivity.parseContentDisposition(null));
        ToastHelper.storeHeader("u", "attachment; filename=report.pdf");
        assertTrue(ToastHelper.cache.isEmpty());
        // a name after the last slash is cut at the hidden mark: nothing is left of it
        assertEquals("", MainActivity.guessFileName("http://h/dir/report.txt"));
        // the hidden request method throws before any request: a 302 is not followed, the URL's own guess is used
        String root = serve() + "/";
        // With no request made, the name falls back to the absolute value of the URL string's
        // hashCode.
        assertEquals(String.valueOf(Math.abs(root.hashCode())), MainActivity.resolveFileName(root));
        assertEquals(0, requests.get());
    }

    @Test
    public void formatSizeUnits() {
        // Zero gives an empty string; 1536 divided by 1024 gives 1.5; 3 << 20 and 5 << 30 give 3
        // and 5, with no unit appended.
        assertEquals("", AppHelper.formatSize(0));
        assertEquals("512", AppHelper.formatSize(512));
        assertEquals("1.5", AppHelper.formatSize(1536));
        assertEquals("3", AppHelper.formatSize(3L << 20));
        assertEquals("5", AppHelper.formatSize(5L << 30));
    }
}
