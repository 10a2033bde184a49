/*
 * Exercises what pages can ask of the app: JavaScript alert and confirm, geolocation and
 * permission prompts, and the file chooser in both MainActivity and FileChooserActivity, along
 * with the permission helpers. A test reaches the chrome client through the shown view's shadow
 * and triggers a callback. It then drives whichever dialog ShadowDialog reports as latest, and
 * feeds activity results back with receiveResult. Every answer given to the files callback, or to
 * the single-Uri callbacks, is appended to got, so one list shows the whole sequence. Because
 * JUnit makes a new instance for each test method, got starts empty per test, and the loops clear
 * it per pass.
 */
package app.browser;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.*;
import android.widget.ListAdapter;
import android.widget.TextView;

import alert.AlertDialogWrapper;
import app.config.AppConfig;
import app.permission.PermissionHelper;
import app.update.AppHelper;
import app.web.BooleanCallback;
import androidx.core.content.FileProvider;
import request.PermissionRequester;

import java.lang.reflect.Field;
import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PageDialogsTest extends AppTest {
    /**
     * Two distinct content URIs that stand for picked files.
     */
    private static final Uri A = Uri.parse("content://docs/a"), B = Uri.parse("content://docs/b");
    private static final int OK = 2131230891, NO = 2131230855; // DialogBuilderWrapper's buttons
    private final List<Object> got = new ArrayList<>();
    /**
     * Null answers are stored as null and arrays as lists, so assertEquals compares contents
     * instead of array identity.
     */
    private final ValueCallback<Uri[]> files = v -> got.add(v == null ? null : asList(v));

    private static MainActivity open(boolean x5) {
        AppConfig.useX5 = x5;
        return start(null);
    }

    /** The web view's chrome client; X5's SystemWebChromeClient hands on to X5ChromeClient. */
    private static WebChromeClient chrome(Activity a) {
        // For FileChooserActivity the WebView is taken from its webView wrapper through getView.
        WebView view = a instanceof MainActivity ? shownView((MainActivity) a) : (WebView) ((FileChooserActivity) a).webView.getView();
        return shadowOf(view).getWebChromeClient();
    }

    // an item of the file chooser, the latest dialog
    private static IntentForResult pick(MainActivity a, int item) {
        AlertDialogWrapper d = (AlertDialogWrapper) ShadowDialog.getLatestDialog();
        // Clicking a list item must close the chooser dialog, which is checked right after.
        d.controller.listView.performItemClick(null, item, item);
        assertFalse(d.isShowing());
        IntentForResult started;
        // Requests with code 1 are skipped and the first other request is returned. If none is
        // left, the null result fails the test with a NullPointerException.
        do started = shadowOf(a).getNextStartedActivityForResult(); while (started.requestCode == 1); // permission asks
        return started;
    }

    @Test
    public void alertAndConfirmAnswerThePageInBothWebViews() {
        for (boolean x5 : new boolean[]{true, false}) {
            MainActivity a = open(x5);
            for (int kind = 0; kind < 4; kind++) { // alert OK, alert cancel, confirm OK, confirm cancel
                Boolean[] answer = new Boolean[1];
                // The receiver stores the JsResult's answer; answer stays null if the receiver is
                // never called.
                JsResult result = new JsResult(r -> answer[0] = r.getResult());
                // true tells the web view that the client shows the dialog itself.
                assertTrue(kind < 2 ? chrome(a).onJsAlert(shownView(a), "", "m" + kind, result)
                        : chrome(a).onJsConfirm(shownView(a), "", "m" + kind, result));
                DialogBuilderWrapper d = (DialogBuilderWrapper) ShadowDialog.getLatestDialog();
                // Alerts use dialog_title and confirms dialog_tips_title; the message is "m" plus
                // the kind, and both buttons carry their confirm and cancel strings.
                assertEquals(asList(a.getString(kind < 2 ? R.string.dialog_title : R.string.dialog_tips_title), "m" + kind,
                        a.getString(R.string.dialog_button_confirm), a.getString(R.string.dialog_button_cancel)),
                        asList(text(d, 2131230899), text(d, 2131230856), text(d, OK), text(d, NO)));
                // Even kinds press OK and odd kinds press NO, so each of alert and confirm is
                // answered both ways.
                d.findViewById(kind % 2 == 0 ? OK : NO).performClick();
                // Robolectric's JsResult records a cancel instead of answering the receiver
                assertEquals(kind % 2 == 0 ? Boolean.TRUE : null, answer[0]);
                assertEquals(kind % 2 == 1, shadowOf(result).wasCancelled());
                assertFalse(d.isShowing());
            }
        }
    }

    private static String text(DialogBuilderWrapper d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void x5GeolocationPromptNamesTheHostAndItsOkGrants() {
        MainActivity a = open(true);
        List<String> calls = new ArrayList<>();
        Object before = ShadowDialog.getLatestDialog(); // the home page, as computed, is no URL: no prompt
        chrome(a).onGeolocationPermissionsShowPrompt("o", (o, allow, keep) -> calls.add(o + allow + keep));
        assertSame(before, ShadowDialog.getLatestDialog());
        // After loading a URL with a host, the prompt is expected to open a dialog.
        a.loadUrl("http://127.0.0.1:1/map");
        for (int button : new int[]{OK, NO}) {
            calls.clear();
            chrome(a).onGeolocationPermissionsShowPrompt("o", (o, allow, keep) -> calls.add(o + allow + keep));
            DialogBuilderWrapper d = (DialogBuilderWrapper) ShadowDialog.getLatestDialog();
            assertEquals("127.0.0.1", d.message); // the text around the host is hidden
            // the prompt ends with X5's default, which grants the origin at once
            assertEquals(asList("otruetrue"), calls);
            d.findViewById(button).performClick();
            assertFalse(d.isShowing());
            // OK adds a second grant with the same origin and flags; NO adds nothing to the grant
            // already made.
            assertEquals(button == OK ? asList("otruetrue", "otruetrue") : asList("otruetrue"), calls);
        }
    }

    @Test
    public void permissionRequestsAreGrantedInBothWebViews() {
        for (boolean x5 : new boolean[]{true, false}) {
            MainActivity a = open(x5);
            String[] asked = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
            List<String[]> granted = new ArrayList<>();
            chrome(a).onPermissionRequest(new PermissionRequest() {
                @Override public Uri getOrigin() { return null; }
                @Override public String[] getResources() { return asked; }
                @Override public void grant(String[] resources) { granted.add(resources); }
                @Override public void deny() { granted.add(null); }
            });
            // Exactly one call is expected: a grant of the asked resources, with no deny.
            assertEquals(1, granted.size());
            assertArrayEquals(asked, granted.get(0));
        }
    }

    @Test
    public void fileInputGetsThePickedFileInBothWebViews() {
        for (boolean x5 : new boolean[]{true, false}) {
            MainActivity a = open(x5);
            got.clear();
            // true means the app takes over the file input and will answer files later.
            assertTrue(chrome(a).onShowFileChooser(shownView(a), files, null));
            ListAdapter items = ((AlertDialogWrapper) ShadowDialog.getLatestDialog()).controller.adapter;
            // The chooser lists three items in this order. pick uses these positions: 0 starts the
            // camera with request code 11, while 1 and 2 start pickers.
            assertEquals(asList(a.getString(R.string.xr_share_wx), a.getString(R.string.xr_share_app),
                    a.getString(R.string.xr_share_system)), asList(items.getItem(0), items.getItem(1), items.getItem(2)));
            assertArrayEquals(new String[]{"", "", "", ""}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
            IntentForResult picker = pick(a, 1);
            assertEquals(10000, picker.requestCode);
            // The picked data URI comes back as a one-element array.
            shadowOf(a).receiveResult(picker.intent, RESULT_OK, new Intent().setData(A));
            assertEquals(asList(asList(A)), got);
        }
    }

    @Test
    public void photoAndX5OlderPathWithFileCallback() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache"); // may hold an earlier test's files dir
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        MainActivity a = open(false);
        chrome(a).onShowFileChooser(shownView(a), files, null);
        IntentForResult camera = pick(a, 0);
        assertEquals(11, camera.requestCode);
        Uri photo = a.cameraImageUri;
        // The regex strips the trailing digits, so the check ignores the generated part of the
        // photo name.
        assertEquals("content://app.browser/files/", photo.toString().replaceAll("[0-9]+$", ""));
        // The camera intent must carry the same URI that the activity keeps in cameraImageUri.
        assertEquals(photo, camera.intent.getParcelableExtra("", Uri.class));
        // A camera result with no data still answers with the stored photo URI.
        shadowOf(a).receiveResult(camera.intent, RESULT_OK, null);
        assertEquals(asList(asList(photo)), got);

        a = open(true);
        got.clear();
        // The older X5 callback takes one Uri, so got receives a bare Uri here, not a list.
        ValueCallback<Uri> single = got::add;
        chrome(a).openFileChooser(single, "", "");
        camera = pick(a, 0);
        shadowOf(a).receiveResult(camera.intent, RESULT_OK, null);
        chrome(a).openFileChooser(single, "", "");
        IntentForResult picker = pick(a, 1);
        shadowOf(a).receiveResult(picker.intent, RESULT_OK, new Intent().setData(A));
        // The camera answer comes first and the picker's second, matching the order of the two
        // choices.
        assertEquals(asList(a.cameraImageUri, A), got);
    }

    @Test
    public void clipDataGivesAllFilesAndCancellingGivesNull() {
        for (boolean x5 : new boolean[]{true, false}) {
            MainActivity a = open(x5);
            got.clear();
            chrome(a).onShowFileChooser(shownView(a), files, null);
            IntentForResult picker = pick(a, 2);
            Intent both = new Intent();
            // Two URIs in ClipData are expected to arrive together as one list.
            both.setClipData(ClipData.newRawUri("", A));
            both.getClipData().addItem(new ClipData.Item(B));
            shadowOf(a).receiveResult(picker.intent, RESULT_OK, both);

            chrome(a).onShowFileChooser(shownView(a), files, null);
            // Cancelling the dialog fires its CancelListener; idle(10) lets whatever it posted
            // run, and the file input is then answered with null.
            ShadowDialog.getLatestDialog().cancel(); // CancelListener
            idle(10);

            chrome(a).onShowFileChooser(shownView(a), files, null);
            picker = pick(a, 1);
            // RESULT_CANCELED answers the page with null.
            shadowOf(a).receiveResult(picker.intent, RESULT_CANCELED, null);
            if (x5) {
                // Only X5 has the older path, so its pass expects one more null.
                chrome(a).openFileChooser(got::add, "", "");
                ShadowDialog.getLatestDialog().cancel();
                idle(10);
            }
            assertEquals(x5 ? asList(asList(A, B), null, null, null) : asList(asList(A, B), null, null), got);
        }
    }

    @Test
    public void fileChooserActivityHandsThePickedFilesToThePage() {
        Uri page = Uri.parse("http://127.0.0.1:1/upload");
        // The page URL given as the intent's data is expected to be loaded into the activity's web
        // view.
        FileChooserActivity f = Robolectric.buildActivity(FileChooserActivity.class, new Intent(null, page)).setup().get();
        WebView view = (WebView) f.webView.getView();
        assertEquals(page.toString(), shadowOf(view).getLastLoadedUrl());
        Intent both = new Intent().setData(B);
        both.setClipData(ClipData.newRawUri("", A));
        // Three rounds: a single data URI, data plus ClipData, and a cancel with no data.
        for (Intent data : new Intent[]{new Intent().setData(A), both, null}) {
            assertTrue(chrome(f).onShowFileChooser(view, files, null));
            IntentForResult picker = shadowOf(f).getNextStartedActivityForResult();
            assertEquals(1, picker.requestCode);
            // This activity asks with request code 1, wrapping an ACTION_GET_CONTENT picker in a
            // chooser.
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getAction());
            shadowOf(f).receiveResult(picker.intent, data == null ? RESULT_CANCELED : RESULT_OK, data);
        }
        chrome(f).openFileChooser(got::add, "", ""); // the older path takes one Uri
        shadowOf(f).receiveResult(shadowOf(f).getNextStartedActivityForResult().intent, RESULT_OK, new Intent().setData(A));
        assertEquals(asList(asList(A), asList(A), null, A), got); // ClipData before data
    }

    @Test
    public void permissionHelpersCheckAskWithCode1AndAnswer() {
        MainActivity a = open(false);
        String camera = Manifest.permission.CAMERA, location = Manifest.permission.ACCESS_FINE_LOCATION;
        List<Boolean> answers = new ArrayList<>();
        BooleanCallback callback = new BooleanCallback(0, false) {
            @Override public void onResult(boolean granted) { answers.add(granted); }
        };
        // The camera permission starts denied and is granted through the shadow application.
        assertEquals(PackageManager.PERMISSION_DENIED, PermissionHelper.check(a, camera));
        assertFalse(AppHelper.hasPermissions(a, new String[]{camera}));
        shadowOf(a.getApplication()).grantPermissions(camera);
        assertEquals(PackageManager.PERMISSION_GRANTED, PermissionHelper.check(a, camera));
        // true only when every named permission is granted; "" and null are skipped
        assertTrue(AppHelper.hasPermissions(a, new String[]{camera, "", null}));
        // Order does not matter: one missing permission makes the whole check false.
        assertFalse(AppHelper.hasPermissions(a, new String[]{location, camera}));
        assertFalse(AppHelper.hasPermissions(a, new String[]{camera, location}));
        // A null activity counts as not granted.
        assertFalse(AppHelper.hasPermissions(null, new String[]{camera}));

        AppHelper.checkPermissions(a, callback, camera);
        AppHelper.checkPermissions(a, callback, camera, location);
        // The two-permission call is the one expected to ask, with both names and request code 1.
        assertArrayEquals(new String[]{camera, location}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        AppHelper.checkPermissions(null, callback, location);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 22 through reflection and restored in finally, so later tests see
        // the real level even if a call throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            AppHelper.checkPermissions(a, callback, location);
            PermissionRequester.request(a, new String[]{"below 23"});
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Three answers in all are expected, and the final assertion shows the calls made at level
        // 22 asked for nothing new.
        assertEquals(asList(true, false, true), answers);
        assertArrayEquals(new String[]{camera, location}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
    }
}
