/*
 * Exercises the dialogs MainActivity can raise at startup: the notice, the version check, the
 * activation form and the expiry dialog. Each is steered by AppConfig fields or saved preferences
 * set before start(null). The helpers reach what Robolectric keeps hidden. listener reads the
 * Message object an AlertDialog button posts, so a listener's class can be checked without
 * clicking buttons that would end the process. shownWith finds a shown dialog by its message, and
 * serve runs a local HTTP server that counts requests and releases a latch once it has answered.
 */
package app.browser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppConfig;
import app.update.AppHelper;
import app.update.CancelListener;
import app.update.DialogKeyListener;
import app.update.DropdownPopupHelper;
import app.update.UpdateChecker;
import app.update.UpdateDownloadListener;
import app.webview.CancelClickListener;
import app.webview.PositiveClickListener;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartupDialogsTest extends AppTest {
    /**
     * Served with status 200 for every path. It is plain ASCII, so DOC.length() equals the byte
     * count that sendResponseHeaders is given.
     */
    private static final String DOC = "<?xml version=\"1.0\"?><update><code>999</code></update>";

    /** The listener that an AlertDialog's button (Positive, Negative) calls. */
    private static Object listener(Dialog dialog, String button) throws Exception {
        // AlertDialog keeps its controller in mAlert, and the controller holds
        // mButtonPositiveMessage or mButtonNegativeMessage, whose obj is the listener given to
        // that button. A button that was never set leaves its Message null, and reading obj then
        // throws a NullPointerException.
        Object controller = field(AlertDialog.class, "mAlert").get(dialog);
        return ((Message) field(controller.getClass(), "mButton" + button + "Message").get(controller)).obj;
    }

    /**
     * getDeclaredField searches only the named class, not its superclasses, so callers pass the
     * exact declaring class.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static AlertDialog shownWith(String message) {
        // Returns the first shown AlertDialog whose message matches the text exactly, or null. A
        // null result makes later calls such as getButton fail.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && message.contentEquals(shadowOf((AlertDialog) d).getMessage())) return (AlertDialog) d;
        return null;
    }

    private static SharedPreferences mainPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0);
    }

    private static HttpServer serve(AtomicInteger hits, CountDownLatch asked) throws Exception {
        // Port 0 lets the system choose a free port, which callers read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The hit is counted before replying, and the latch is released only after the
            // exchange is closed, so a waiting test knows the full response was sent.
            hits.incrementAndGet();
            ex.sendResponseHeaders(200, DOC.length());
            ex.getResponseBody().write(DOC.getBytes());
            ex.close();
            asked.countDown();
        });
        server.start();
        return server;
    }

    @Test
    public void noticeShowsItsMessageAndOkOpensTheNoticeUrl() throws Exception {
        // These static AppConfig fields must be set before start so that the notice is built with
        // this message.
        AppConfig.noticeEnabled = true;
        AppConfig.noticeMessage = "Read me";
        MainActivity activity = start(null);
        AlertDialog notice = shownWith("Read me");
        assertEquals(activity.getString(R.string.xr_prompt), shadowOf(notice).getTitle().toString());
        // OK must start an activity whose data is noticeUrl. idle(10) runs first so that work
        // posted by the click can happen before the started intent is read.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppConfig.noticeUrl, opened.getDataString());
        assertFalse(notice.isShowing());
    }

    @Test
    public void noticeExitDismissesOnlyWhenCancelable() throws Exception {
        AppConfig.noticeEnabled = true;
        AppConfig.noticeMessage = "Read me";
        start(null);
        AlertDialog notice = shownWith("Read me");
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertFalse(notice.isShowing());

        // Clears the list of shown dialogs, so shownWith finds the second activity's notice rather
        // than the one just dismissed.
        ShadowDialog.reset();
        AppConfig.noticeCancelable = false;
        start(null);
        notice = shownWith("Read me");
        // its exit button would end the app (System.exit): not clicked
        assertFalse(((CancelListener) listener(notice, "Negative")).cancelable);
    }

    @Test
    public void versionCheckAsksPermissionReadsTheDocumentAndShowsNoDialogForHiddenTags() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        CountDownLatch asked = new CountDownLatch(1);
        HttpServer server = serve(hits, asked);
        try {
            AppConfig.versionCheckEnabled = true;
            AppConfig.versionUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/version.xml";
            MainActivity activity = start(null);
            // Starting with versionCheckEnabled must request permissions at once, and the version
            // request must reach the server within ten seconds.
            assertArrayEquals(new String[]{"", ""}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            assertTrue(asked.await(10, TimeUnit.SECONDS));
            // The check runs off the main thread. Each thread currently inside UpdateChecker is
            // joined for up to ten seconds, so dialogs are counted only after it finishes.
            for (Thread t : Thread.getAllStackTraces().keySet())
                for (StackTraceElement e : t.getStackTrace())
                    if (e.getClassName().equals(UpdateChecker.class.getName())) t.join(10000);
            idle(10);
            // getElementsByTagName("") finds nothing: the served document gives no update dialog
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            // Exactly one request arrived, so a single start fires a single check.
            assertEquals(1, hits.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void checkerSkipsWhenCheckedTodayAndShowsNothingForUnreachableServer() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        HttpServer server = serve(hits, new CountDownLatch(1));
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/version.xml";
            MainActivity activity = start(null);
            // Stores today's date, formatted with the default DateFormat, before the checker is
            // run directly on this thread.
            activity.getSharedPreferences("", 0).edit()
                    .putString("", DateFormat.getDateInstance().format(new Date())).commit();
            // Built with false, the checker sees today's date and sends no request. Built with
            // true, it asks anyway, so hits goes from 0 to 1.
            new UpdateChecker(false, activity, url).run();
            assertEquals(0, hits.get());
            new UpdateChecker(true, activity, url).run();
            assertEquals(1, hits.get());
            // Nothing normally listens on port 1. The failed check must add no dialog, leaving
            // only the one shown at startup.
            new UpdateChecker(true, activity, "http://127.0.0.1:1/version.xml").run();
            assertEquals(1, ShadowDialog.getShownDialogs().size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void updateDialogButtonsFromTheClassesTheCheckerCreates() {
        MainActivity activity = start(null);
        String apk = "http://127.0.0.1:1/a.apk";
        // -1 is DialogInterface.BUTTON_POSITIVE. The listener is called directly with a null
        // dialog, outside any shown dialog.
        new PositiveClickListener(new UpdateChecker(false, activity, "u"), apk, 1).onClick(null, -1);
        idle(10);
        // url.startsWith("") holds: saveImageOrDownload refuses and loads "" + url + "" + url + ""
        assertEquals(activity.getString(R.string.xr_donot_support), ShadowToast.getTextOfLatestToast());
        assertEquals(apk + apk, loadedUrl(activity));
        // -2 is DialogInterface.BUTTON_NEGATIVE.
        new app.dialog.ActionClickListener(1, "note").onClick(null, -2); // a note other than "" does not exit
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // DialogKeyListener consumes the back key by returning true and passes other keys, such as
        // menu, through.
        assertTrue(new DialogKeyListener(0).onKey(null, KeyEvent.KEYCODE_BACK, back));
        assertFalse(new DialogKeyListener(0).onKey(null, KeyEvent.KEYCODE_MENU, back));
    }

    @Test
    public void activationDialogShowsDeviceCodeHoldsBackAndCancelShowsExitDialog() throws Exception {
        MainActivity activity = start(null);
        // With no AppConfig flags set, the latest dialog after start is the activation form, whose
        // positive listener is a DropdownPopupHelper.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(listener(dialog, "Positive") instanceof DropdownPopupHelper);
        ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
        // Children of the form are read by index: 0 shows updateInfoUrl, 2 holds the device hash,
        // and 4, used in noCodeActivates, takes the entered code. Reordering the layout breaks
        // these casts.
        assertEquals(AppConfig.updateInfoUrl, ((TextView) form.getChildAt(0)).getText().toString());
        EditText deviceCode = (EditText) form.getChildAt(2);
        assertEquals(AppHelper.getDeviceHash(activity), deviceCode.getText().toString());
        // CopyTextListener asks getSystemService("") for the clipboard and gets none
        assertThrows(NullPointerException.class, deviceCode::performClick);
        assertFalse(shadowOf(dialog).isCancelable());
        // The form is not cancelable, so it consumes back and stays up.
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        // Cancel puts up a separate exit dialog, which getLatestAlertDialog now returns.
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, exit);
        assertFalse(shadowOf(exit).isCancelable());
        assertEquals(5, ((CancelClickListener) listener(exit, "Negative")).kind); // exits: not clicked
    }

    @Test
    public void noCodeActivates() throws Exception {
        MainActivity activity = start(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText code = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(4);
        DialogInterface.OnClickListener confirm = (DialogInterface.OnClickListener) listener(dialog, "Positive");
        // Tries an empty code, six digits, the device hash, seven digits, and "123456" followed by
        // the hex of 23 * 30 = 690, which gives "1234562b2".
        String[] tries = {"", "123456", AppHelper.getDeviceHash(activity), "1234567", "123456" + Integer.toHexString(23 * 30)};
        for (String text : tries) {
            code.setText(text);
            // A RuntimeException from a try is ignored, because only the outcome is checked: after
            // every try the activity's preferences must still be empty.
            try {
                confirm.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                idle(10);
            } catch (RuntimeException whatTheCodeDoes) {
            }
            assertTrue(text, activity.getPreferences(0).getAll().isEmpty());
        }
        // A restart shows the activation form again, confirming that no try activated the app.
        start(null);
        assertTrue(listener(ShadowAlertDialog.getLatestAlertDialog(), "Positive") instanceof DropdownPopupHelper);
    }

    @Test
    public void passedDateShowsExpiryDialogAndComingDateItsToast() throws Exception {
        // A date long past, stored in the MainActivity preferences file, makes start show exactly
        // one non-cancelable dialog whose negative button is an UpdateDownloadListener.
        mainPrefs().edit().putString("", "1 Jan 2000 00:00:00 GMT").commit();
        start(null);
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(listener(expired, "Negative") instanceof UpdateDownloadListener);
        assertFalse(shadowOf(expired).isCancelable());
        // Pressing that button leads on to the activation form.
        expired.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertTrue(listener(ShadowAlertDialog.getLatestAlertDialog(), "Positive") instanceof DropdownPopupHelper);

        // A far-future date gives no expiry dialog. A long toast appears instead, and the
        // activation form still follows.
        mainPrefs().edit().putString("", "1 Jan 2999 00:00:00 GMT").commit();
        start(null);
        // SimpleDateFormat("") formats to "": the toast is the hidden text
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertTrue(listener(ShadowAlertDialog.getLatestAlertDialog(), "Positive") instanceof DropdownPopupHelper);
    }
}
