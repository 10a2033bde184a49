/*
 * A Handler whose behavior is set by the constructor used. Mode 0 closes a weakly held web page
 * activity on messages 101 and 102, mode 1 routes dialog button clicks and dismissals, and mode 2
 * sets up the main activity's browser view. In mode 2, message 1 picks the X5 or the system
 * WebView from AppConfig.useX5, takes the matching container from the layout, and wires its
 * listeners, progress bar and settings. It then loads the home page and attaches a pull-to-refresh
 * frame whose RefreshHandler refers back to this Handler. The runtime type of target must match
 * mode, or the casts in handleMessage fail.
 */
package app.update;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.utils.TbsLog;

import app.browser.LongClickConsumer;
import app.browser.MainActivity;
import app.browser.RefreshHandler;
import app.browser.RefreshTask;
import app.browser.StringDecoder;
import app.browser.SystemDownloadListener;
import app.browser.TbsDownloadListener;
import app.browser.container.WebContainer;
import app.browser.ui.activity.WebPageActivity;
import app.browser.webview.SystemWebView;
import app.webview.SystemPageLoadClient;
import app.webview.X5PageLoadClient;
import app.browser.R;
import app.config.AppConfig;
import app.webview.SystemWebViewConfigurator;
import app.webview.X5WebViewConfigurator;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.lang.ref.WeakReference;

public final class WebMessageHandler extends Handler {
    /**
     * Chooses the branch in handleMessage. The WebPageActivity constructor gives 0, the
     * no-argument one gives 1 and the MainActivity one gives 2, which takes the default branch.
     */
    public final int mode;
    /**
     * Holds a WeakReference in mode 0, so a finished activity can be collected while messages are
     * still queued, and a strong MainActivity reference in mode 2. The no-argument constructor
     * leaves it null, yet mode 1 reads it as a WeakReference, so it must be assigned before a
     * click message arrives.
     */
    public Object target;


    public WebMessageHandler(WebPageActivity webPageActivity) {
        mode = 0;
        target = (new WeakReference<>(webPageActivity));
        if_shouldnt_reflect_this();
    }

    public WebMessageHandler() {
        mode = 1;

        if_shouldnt_reflect_this();
    }

    public WebMessageHandler(MainActivity mainActivity) {
        mode = 2;
        target = mainActivity;
        if_shouldnt_reflect_this();
    }

    public static String if_shouldnt_reflect_this() {
        return "";
    }

    public static void ignore(String s, String s1) {
    }

    @Override
    public final void handleMessage(Message msg) {
        int i = 0;

        // -1, -2 and -3 equal DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL.
        // n = 1 is the dismiss message in mode 1 and is also the value passed to several
        // constructors in mode 2.
        int k = -1;
        int l = -2;
        int m = -3;
        int n = 1;
        switch (mode) {
            case 0:
                WebPageActivity webPageActivity_this = (WebPageActivity) ((WeakReference) target).get();
                // A collected activity or a null message turns the message into a no-op.
                if (webPageActivity_this == null || msg == null) {

                } else {
                    WebPageActivity webPageActivity_outer = webPageActivity_this;
                    if_shouldnt_reflect_this();
                    String errorText = StringDecoder.decode("");
                    switch (msg.what) {
                        // 101 carries a title in obj, and a null or empty title shows the error
                        // toast first. In either case the activity finishes and its loading
                        // dialog, if any, is dismissed. finish only schedules destruction, so the
                        // dialog is still reachable here.
                        case 101:
                            String title = (String) msg.obj;
                            if (TextUtils.isEmpty(title)) {
                                Toast.makeText(webPageActivity_outer, errorText, Toast.LENGTH_SHORT).show();
                            }
                            webPageActivity_outer.finish();
                            if (webPageActivity_outer.loadingDialog != null) {
                                webPageActivity_outer.loadingDialog.dismiss();
                            }
                            break;
                        // 102 shows the error toast every time, then closes the page in the same
                        // way as 101.
                        case 102:
                            Toast.makeText(webPageActivity_outer, errorText, Toast.LENGTH_SHORT)
                                    .show();
                            webPageActivity_outer.finish();
                            if (webPageActivity_outer.loadingDialog != null){
                                webPageActivity_outer.loadingDialog.dismiss();
                            }
                            break;
                    }
                }
                break;
            case 1:
                // For a button click, obj is the click listener. It is called with the dialog
                // taken from target and with the button constant as its which argument.
                if (msg.what == k || msg.what == l || msg.what == m) {
                    DialogInterface.OnClickListener onclicklistener = (DialogInterface.OnClickListener) msg.obj;
                    DialogInterface dialogInterface = (DialogInterface) ((WeakReference) target).get();
                    onclicklistener.onClick(dialogInterface, msg.what);
                }
                // Message 1 carries the dialog itself in obj and dismisses it.
                if (msg.what == n) {
                    DialogInterface dialoginterface = (DialogInterface) msg.obj;
                    dialoginterface.dismiss();
                }
                break;

            default:
                // Message 0 is ignored, message 1 runs the browser setup, and any other message
                // goes straight to Handler's default handling.
                switch (msg.what) {
                    case 0:
                        break;
                    case 1:
                        final boolean useX5 = AppConfig.useX5;
                        if_shouldnt_reflect_this();
                        ignore("", "");
                        String geolocationPath = StringDecoder.decode("");
                        if_shouldnt_reflect_this();
                        String databasePath = StringDecoder.decode("");

                        // Setup relies on target being the MainActivity stored by the mode-2
                        // constructor.
                        MainActivity mainActivity = (MainActivity) (target);
                        String firstLabel = "";
                        // The X5 branch passes this 0 to RefreshTask and LongClickConsumer, where
                        // the system branch passes n, that is 1.
                        int app_cache_up = i;

                        RefreshHandler refreshHandler;
                        if (useX5) {

                            // The container is the alternate or the normal X5 view depending on
                            // AppConfig.useAltLayout. That one view becomes both currentContainer
                            // and x5WebView, so it must be a WebContainer for the cast to succeed.
                            mainActivity.currentContainer = (ViewGroup) (mainActivity.findViewById(AppConfig.useAltLayout ?
                                    R.id.browsinglayout_x5_alt : R.id.browsinglayout_x5));

                            mainActivity.x5WebView = (WebContainer) mainActivity.currentContainer;
                            
                            mainActivity.x5WebView.setDrawingCacheEnabled(true);
                            RelativeLayout.LayoutParams rLPx5 = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.MATCH_PARENT
                            );
                            mainActivity.currentContainer.setLayoutParams(rLPx5);
                            // With long press enabled, a long-click consumer is attached and a
                            // RefreshTask runs 2000 ms later on a new Handler bound to the current
                            // thread's looper. The task also receives that Handler.
                            if (!AppConfig.disableLongPress) {
                                mainActivity.currentContainer.setOnLongClickListener(new LongClickConsumer(0));

                                Handler h1 = new Handler();
                                h1.postDelayed(new RefreshTask(mainActivity, h1, app_cache_up), 2000);
                            }
                            // initProgressBar runs before mainActivity.progressBar is read for
                            // X5WebViewConfigurator.
                            mainActivity.initProgressBar();
                            mainActivity.x5WebView.setWebViewPage(mainActivity);
                            mainActivity.x5WebView.setDownloadListener(new TbsDownloadListener(mainActivity));

                            new X5WebViewConfigurator(mainActivity, mainActivity.x5WebView, mainActivity.progressBar, mainActivity.self);
                            // A view keeps only one long-click listener, so this replaces the
                            // LongClickConsumer set above on the same view.
                            mainActivity.x5WebView.setOnLongClickListener(new TbsWebLongClickListener(mainActivity, mainActivity.x5WebView));

                            WebSettings settings = mainActivity.x5WebView.getSettings();
                            settings.setAllowFileAccess(true);
                            WebSettings.LayoutAlgorithm layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS;
                            settings.setLayoutAlgorithm(layoutAlgorithm);
                            settings.setSupportZoom(false);
                            settings.setBuiltInZoomControls(false);
                            settings.setDisplayZoomControls(false);
                            settings.setUseWideViewPort(true);
                            settings.setSupportMultipleWindows(false);
                            settings.setLoadWithOverviewMode(true);
                            settings.setAppCacheEnabled(true);
                            settings.setDatabaseEnabled(true);
                            settings.setDomStorageEnabled(true);
                            settings.setJavaScriptEnabled(true);
                            settings.setGeolocationEnabled(true);
                            settings.setMixedContentMode(
                                    android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                            settings.setDisplayZoomControls(false);
                            settings.setUseWideViewPort(true);
                            settings.setLoadWithOverviewMode(true);
                            // The app cache is enabled with no size limit. getDir with mode 0
                            // (private) creates each storage directory if it does not exist and
                            // returns it, so the cache, database and geolocation paths point
                            // inside app-private storage.
                            settings.setAppCacheMaxSize(Long.MAX_VALUE);
                            if_shouldnt_reflect_this();
                            ignore("", "");
                            String cacheDirectoryName = StringDecoder.decode("");

                            settings.setAppCachePath(mainActivity.getDir(cacheDirectoryName, 0).getPath());

                            settings.setDatabasePath(mainActivity.getDir(databasePath, 0).getPath());
                            settings.setGeolocationDatabasePath(mainActivity.getDir(geolocationPath, 0).getPath());
                            settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
                            mainActivity.x5WebView.setWebViewClient(
                                    new X5PageLoadClient(n, mainActivity));
                            // The elapsed milliseconds cover only the optional home-page load and
                            // are logged through TbsLog.
                            long startTime = System.currentTimeMillis();
                            if (!AppConfig.skipHomePage) {
                                mainActivity.loadHomePage();
                            }
                            if_shouldnt_reflect_this();
                            String firstLabelX5 = StringDecoder.decode("");
                            String loadTimeMessage = (new StringBuilder(firstLabelX5)).append(System.currentTimeMillis() - startTime).toString();
                            if_shouldnt_reflect_this();
                            ignore("", "");
                            String secondLabel = StringDecoder.decode("");
                            TbsLog.d(secondLabel, loadTimeMessage);
                            // createInstance runs before getInstance, so the sync has an instance
                            // to work on. setX5Options runs between the two calls.
                            CookieSyncManager.createInstance(mainActivity);
                            mainActivity.setX5Options();
                            CookieSyncManager.getInstance().sync();


                        } else {
                            // This is the system WebView counterpart of the X5 branch, with the
                            // container cast to SystemWebView.
                            mainActivity.currentContainer = (ViewGroup) (mainActivity.findViewById(
                                    AppConfig.useAltLayout ?
                                            R.id.browsinglayout_system_alt : R.id.browsinglayout_system));
                            mainActivity.systemWebView = (SystemWebView) mainActivity.currentContainer;

                            mainActivity.systemWebView.setDrawingCacheEnabled(true);
                            RelativeLayout.LayoutParams rLPsystem = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.MATCH_PARENT);
                            mainActivity.systemWebView.setLayoutParams(rLPsystem);
                            if (!AppConfig.disableLongPress) {
                                mainActivity.systemWebView.setOnLongClickListener(new LongClickConsumer(n));

                                Handler h2 = new Handler();
                                h2.postDelayed(new RefreshTask(mainActivity, h2, n), 2000);
                            }
                            mainActivity.initProgressBar();
                            mainActivity.systemWebView.setWebViewPage(mainActivity);
                            mainActivity.systemWebView.setDownloadListener(
                                    new SystemDownloadListener(mainActivity));

                            new SystemWebViewConfigurator(mainActivity, mainActivity.systemWebView, mainActivity.progressBar, mainActivity.self);

                            // This replaces the LongClickConsumer set just above, since the
                            // container and systemWebView are the same view.
                            mainActivity.systemWebView.setOnLongClickListener(
                                    new WebLongClickListener(mainActivity, mainActivity.systemWebView));


                            // Unlike the X5 branch, the page client is set before the settings. No
                            // app cache is configured here, and saved passwords are turned off.
                            mainActivity.systemWebView.setWebViewClient(
                                    new SystemPageLoadClient(n, mainActivity));
                            android.webkit.WebSettings settings = mainActivity.systemWebView.getSettings();
                            settings.setAllowFileAccess(true);
                            settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                            settings.setSupportZoom(false);
                            settings.setBuiltInZoomControls(false);
                            settings.setDisplayZoomControls(false);
                            settings.setUseWideViewPort(true);
                            settings.setSupportMultipleWindows(false);
                            settings.setDomStorageEnabled(true);
                            settings.setJavaScriptEnabled(true);
                            settings.setGeolocationEnabled(true);
                            settings.setSavePassword(false);
                            settings.setMixedContentMode(
                                    android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                            settings.setDisplayZoomControls(false);
                            settings.setUseWideViewPort(true);
                            settings.setLoadWithOverviewMode(true);

                            settings.setDatabasePath(mainActivity.getDir(databasePath, 0).getPath());
                            settings.setGeolocationDatabasePath(mainActivity.getDir(geolocationPath, firstLabel.length()).getPath());
                            settings.setPluginState(android.webkit.WebSettings.PluginState.ON_DEMAND);

                            if (!AppConfig.skipHomePage) {
                                mainActivity.loadHomePage();
                            }
                            // The system branch also uses the X5 CookieSyncManager and calls
                            // setX5Options.
                            CookieSyncManager.createInstance(mainActivity);
                            mainActivity.setX5Options();
                            CookieSyncManager.getInstance().sync();
                        }
                        // The engine is identified again from the container's type rather than
                        // from useX5. A WebContainer selects the X5 pull-to-refresh frame, and
                        // anything else selects the system one.
                        boolean z = (mainActivity.currentContainer instanceof WebContainer);
                        PtrClassicFrameLayout ptrClassicFrameLayout;
                        if (z) {
                            ptrClassicFrameLayout = (PtrClassicFrameLayout) mainActivity.findViewById(R.id.x5ptrflframe);
                            // With the alternate layout, the plain container is hidden and the
                            // pull-to-refresh frame is shown; otherwise it is the reverse.
                            // Example: useAltLayout true makes browsinglayout_x5 GONE and
                            // x5ptrflframe VISIBLE.
                            mainActivity.findViewById(R.id.browsinglayout_x5).setVisibility(AppConfig.useAltLayout ?
                                    View.GONE : View.VISIBLE);
                            ptrClassicFrameLayout.setVisibility(AppConfig.useAltLayout ?
                                    View.VISIBLE : View.GONE);

                        } else {
                            ptrClassicFrameLayout = (PtrClassicFrameLayout) (mainActivity.findViewById(
                                    R.id.systemptrflframe));
                            mainActivity.findViewById(R.id.browsinglayout_system).setVisibility(
                                    AppConfig.useAltLayout ?
                                            View.GONE : View.VISIBLE);
                            ptrClassicFrameLayout.setVisibility(AppConfig.useAltLayout ?
                                    View.VISIBLE : View.GONE);
                        }
                        // The frame keys its last-update time to this handler. RefreshHandler
                        // receives this handler, the frame, and 0 for X5 or 1 for the system view.
                        ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
                        if (z) {
                            refreshHandler = new RefreshHandler(this, ptrClassicFrameLayout, 0);
                        } else {
                            refreshHandler = new RefreshHandler(this, ptrClassicFrameLayout, 1);
                        }
                        ptrClassicFrameLayout.setPtrHandler(refreshHandler);
                        // After setup, the message is still passed on to Handler's default
                        // handleMessage.
                        super.handleMessage(msg);
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
                break;
        }
        if_shouldnt_reflect_this();
    }
}
