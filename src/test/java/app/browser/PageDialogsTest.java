package app.browser;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import alert.AlertDialogWrapper;
import app.config.AppConfig;
import app.permission.PermissionHelper;
import app.update.AppHelper;
import app.web.BooleanCallback;
import androidx.core.content.FileProvider;
import request.PermissionRequester;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PageDialogsTest extends AppTest {
    private static final Uri A = Uri.parse("content://docs/a"), B = Uri.parse("content://docs/b");
    private final List<Object> got = new ArrayList<>();
    private final ValueCallback<Uri[]> files = v -> got.add(v == null ? null : Arrays.asList(v));

    private static MainActivity open(boolean x5) {
        AppConfig.useX5 = x5;
        return start(null);
    }

    /** The page's chrome client as the web view calls it; X5's SystemWebChromeClient hands on to ChromeClient. */
    private static WebChromeClient chrome(Activity a) {
        WebView view = a instanceof MainActivity ? shownView((MainActivity) a) : (WebView) ((FileChooserActivity) a).webView.getView();
        return shadowOf(view).getWebChromeClient();
    }

    private static IntentForResult pick(MainActivity a, AlertDialogWrapper d, int item) {
        d.controller.listView.performItemClick(null, item, item);
        assertFalse(d.isShowing());
        IntentForResult started;
        do started = shadowOf(a).getNextStartedActivityForResult(); while (started.requestCode == 1); // permission asks
        return started;
    }

    private static String text(DialogBuilderWrapper d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void x5GeolocationPromptNamesTheHostAndItsOkGrants() {
        MainActivity a = open(true);
        List<String> calls = new ArrayList<>();
        Object before = ShadowDialog.getLatestDialog();
        // the home page as the app computes it is no URL: no prompt
        chrome(a).onGeolocationPermissionsShowPrompt("o", (o, allow, keep) -> calls.add(o + allow + keep));
        assertSame(before, ShadowDialog.getLatestDialog());
        a.loadUrl("http://127.0.0.1:1/map");
        for (int button : new int[]{2131230891, 2131230855}) {
            calls.clear();
            chrome(a).onGeolocationPermissionsShowPrompt("o", (o, allow, keep) -> calls.add(o + allow + keep));
            DialogBuilderWrapper d = (DialogBuilderWrapper) ShadowDialog.getLatestDialog();
            assertEquals("127.0.0.1", d.message); // the text around the host is hidden
            // the prompt ends with X5's default, which grants the origin at once
            assertEquals(Arrays.asList("otruetrue"), calls);
            d.findViewById(button).performClick();
            assertFalse(d.isShowing());
            assertEquals(button == 2131230891 ? 2 : 1, calls.size());
        }
    }

    @Test
    public void permissionRequestsAreGrantedInBothWebViews() {
        for (boolean x5 : new boolean[]{true, false}) {
            MainActivity a = open(x5);
            String[] asked = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
            List<String[]> granted = new ArrayList<>();
            chrome(a).onPermissionRequest(new PermissionRequest() {
                @Override public Uri getOrigin() { return Uri.parse("http://127.0.0.1:1/"); }
                @Override public String[] getResources() { return asked; }
                @Override public void grant(String[] resources) { granted.add(resources); }
                @Override public void deny() { granted.add(null); }
            });
            assertEquals(1, granted.size());
            assertArrayEquals(asked, granted.get(0));
        }
    }

    @Test
    public void fileInputOpensTheChooserAndGetsThePickedFileInBothWebViews() {
        for (boolean x5 : new boolean[]{true, false}) {
            MainActivity a = open(x5);
            got.clear();
            assertTrue(chrome(a).onShowFileChooser(shownView(a), files, null));
            AlertDialogWrapper d = (AlertDialogWrapper) ShadowDialog.getLatestDialog();
            assertArrayEquals(new Object[]{a.getString(R.string.xr_share_wx), a.getString(R.string.xr_share_app),
                    a.getString(R.string.xr_share_system)}, new Object[]{d.controller.adapter.getItem(0),
                    d.controller.adapter.getItem(1), d.controller.adapter.getItem(2)});
            assertArrayEquals(new String[]{"", "", "", ""}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
            IntentForResult picker = pick(a, d, 1);
            assertEquals(10000, picker.requestCode);
            assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
            shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(A));
            assertEquals(Arrays.asList(Arrays.asList(A)), got);
        }
    }

    @Test
    public void photoGoesToTheCallbackAndX5OlderPathUsesFileCallback() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache"); // paths of an earlier test's files dir
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        MainActivity a = open(false);
        chrome(a).onShowFileChooser(shownView(a), files, null);
        IntentForResult camera = pick(a, (AlertDialogWrapper) ShadowDialog.getLatestDialog(), 0);
        assertEquals(11, camera.requestCode);
        Uri photo = a.cameraImageUri;
        assertEquals("content://app.browser/files/", photo.toString().replaceAll("[0-9]+$", ""));
        assertEquals(photo, camera.intent.getParcelableExtra("", Uri.class));
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(Arrays.asList(photo)), got);

        a = open(true);
        got.clear();
        ValueCallback<Uri> single = got::add;
        chrome(a).openFileChooser(single, "", "");
        camera = pick(a, (AlertDialogWrapper) ShadowDialog.getLatestDialog(), 0);
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        chrome(a).openFileChooser(single, "", "");
        IntentForResult picker = pick(a, (AlertDialogWrapper) ShadowDialog.getLatestDialog(), 1);
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(A));
        assertEquals(Arrays.asList(a.cameraImageUri, A), got);
    }

    @Test
    public void fileChooserActivityHandsThePickedFilesToThePage() {
        Uri page = Uri.parse("http://127.0.0.1:1/upload");
        FileChooserActivity f = Robolectric.buildActivity(FileChooserActivity.class,
                new Intent().setClassName("app.browser", FileChooserActivity.class.getName()).setData(page)).setup().get();
        WebView view = (WebView) f.webView.getView();
        assertEquals(page.toString(), shadowOf(view).getLastLoadedUrl());
        assertTrue(chrome(f).onShowFileChooser(view, files, null));
        IntentForResult picker = shadowOf(f).getNextStartedActivityForResult();
        assertEquals(1, picker.requestCode);
        Intent content = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("*/*", content.getType());
        shadowOf(f).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(A));
        assertEquals(Arrays.asList(Arrays.asList(A)), got);
    }

    @Test
    public void fileChooserActivityGivesClipDataOrNullAndItsOlderPathKeepsNoCallback() {
        FileChooserActivity f = Robolectric.buildActivity(FileChooserActivity.class).setup().get();
        WebView view = (WebView) f.webView.getView();
        assertNull(shadowOf(view).getLastLoadedUrl());
        chrome(f).onShowFileChooser(view, files, null);
        Intent both = new Intent().setData(B);
        both.setClipData(new ClipData("", new String[]{"*/*"}, new ClipData.Item(A)));
        shadowOf(f).receiveResult(shadowOf(f).getNextStartedActivityForResult().intent, Activity.RESULT_OK, both);
        chrome(f).onShowFileChooser(view, files, null);
        shadowOf(f).receiveResult(shadowOf(f).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        chrome(f).openFileChooser(got::add, "", "");
        IntentForResult picker = shadowOf(f).getNextStartedActivityForResult();
        assertEquals(1, picker.requestCode);
        shadowOf(f).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(A));
        assertEquals(Arrays.asList(Arrays.asList(A), null), got);
    }

    @Test
    public void permissionHelpersCheckAskWithCode1AndAnswer() {
        MainActivity a = open(false);
        String camera = Manifest.permission.CAMERA, location = Manifest.permission.ACCESS_FINE_LOCATION;
        List<Boolean> answers = new ArrayList<>();
        BooleanCallback callback = new BooleanCallback(0, false) {
            @Override public void onResult(boolean granted) { answers.add(granted); }
        };
        assertEquals(PackageManager.PERMISSION_DENIED, PermissionHelper.check(a, camera));
        assertFalse(AppHelper.hasPermissions(a, new String[]{camera}));
        shadowOf(a.getApplication()).grantPermissions(camera);
        assertEquals(PackageManager.PERMISSION_GRANTED, PermissionHelper.check(a, camera));
        // each named permission overrides the answer of the one before; "" and null are skipped
        assertTrue(AppHelper.hasPermissions(a, new String[]{location, camera, "", null}));
        assertFalse(AppHelper.hasPermissions(a, new String[]{camera, location}));
        assertFalse(AppHelper.hasPermissions(null, new String[]{camera}));

        AppHelper.checkPermissions(a, callback, camera);
        AppHelper.checkPermissions(a, callback, camera, location);
        assertArrayEquals(new String[]{camera, location}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(1, new String[]{camera}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(a.pendingPermissionGranted);
        AppHelper.checkPermissions(null, callback, location);
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            AppHelper.checkPermissions(a, callback, location);
            PermissionRequester.request(a, new String[]{"below 23"});
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(Arrays.asList(true, false, true), answers);
        assertArrayEquals(new String[]{camera, location}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
    }
}
