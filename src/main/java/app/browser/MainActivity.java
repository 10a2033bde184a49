/*
 * Runs the browser's main screen. onCreate reads AppConfig to set up the window, orientation,
 * permissions, the notice, version and update dialogs and the toolbar and popup listeners, and in
 * browser mode it also sets up the web views. Page loads, history navigation, back handling and
 * file-chooser results go to x5WebView when currentContainer is a WebContainer and to
 * systemWebView otherwise, so these fields must agree before those methods run.
 * saveImageOrDownload either saves an inline base64 image to the picture collection or probes a
 * URL's headers, then posts a ResolveRunnable on the main thread. Event-bus messages load URLs or
 * start popup timers; the activity registers in onCreate and unregisters in onDestroy.
 */
package app.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.liulishuo.okdownload.DownloadTask;
import com.tencent.smtt.sdk.ValueCallback;
import com.umeng.commonsdk.UMConfigure;

import alert.AlertDialogWrapper;
import alert.AlertParams;
import app.config.AppConfig;
import app.dialog.DeviceInfo;
import app.dialog2.DialogBuilder;
import app.permission.PermissionHelper;
import request.PermissionRequester;
import app.update.AppHelper;
import app.update.CancelListener;
import app.update.ConfigStore;
import app.update.MessageEvent;
import app.update.PassThroughTouchListener;
import app.update.ToastHelper;
import app.update.UpdateChecker;
import app.update.UpdateDownloadListener;
import app.update.WebMessageHandler;
import app.web.ActionRunnable;
import app.web.EventBusHolder;
import app.web.Subscribe;
import app.webview.CancelClickListener;
import app.webview.PositiveClickListener;
import app.window.WindowHelper;

import app.browser.webview.BaseWebView;
import app.browser.webview.SystemWebView;
import app.browser.container.WebContainer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends Activity
{
    public static final String[] shareTexts = new String[]{ StringDecoder.decode("")
            , StringDecoder.decode("") };

    public View bottomBar;
    public TextView detailsView;
    public Button leftButton;
    public Button middleButton;
    public Button rightButton;

    /**
     * Case-insensitive pattern that parseContentDisposition uses as its second-stage match. Its
     * group 1 holds the raw filename value, which may still carry surrounding quote characters.
     */
    public static final Pattern schemePattern = Pattern.compile(StringDecoder.decode(""),
    		Pattern.CASE_INSENSITIVE);
    /**
     * Static, so the value outlives any one activity instance. handleBackPress compares the
     * current time against it using a 2000 ms window. Because it starts at 0, the first back press
     * of a process always falls into the toast branch.
     */
    public static long lastBackPressMillis = 0;

    /**
     * Assigned to this at the start of onCreate; handleBackPress reads dialog strings through it,
     * so it must be set before any back handling.
     */
    public MainActivity self;
    /**
     * Filled from the launching intent's data URI in onCreate. When it is non-null, loadHomePage
     * loads it instead of the generated home URL.
     */
    public URL initialUrl;
    public TextView titleView;
    public ProgressBar progressBar;

    /**
     * Shares the application's main-thread handler, so anything posted here runs on the UI thread.
     */
    public final Handler uiHandler = BrowserApp.mainHandler;

    /**
     * Built by loadHomePage as the chosen home URL, then a joiner and parameter name, then a
     * 10-character hex device digest.
     */
    public String currentUrl = "";

    public ViewGroup topContainer;
    public ViewGroup bottomContainer;

    /**
     * Decides which engine every navigation call uses: a WebContainer instance routes to x5WebView
     * and anything else routes to systemWebView. When it is null, loadUrl does nothing and back
     * presses go straight to handleBackPress.
     */
    public ViewGroup currentContainer;
    public FrameLayout fullWebContainer;
    public FrameLayout webContainer;

    public WebView webView;
    public BaseWebView x5WebView;
    public SystemWebView systemWebView;

    public ImageButton menuButton;
    public ImageButton backButton;
    public ImageButton forwardButton;
    public ImageButton refreshButton;
    public ImageButton homeButton;
    public ImageView logoImage;
    public PopupWindow popupMenu;
    /**
     * Holds the storage prompt currently on screen. checkStoragePermission dismisses it before
     * building a new one, so at most one prompt is shown at a time.
     */
    public AlertDialogWrapper storageDialog;
    public EditText urlEditText;

    /**
     * The capture target for camera requests. onActivityResult hands it to the pending callback
     * when request 11 returns RESULT_OK.
     */
    public Uri cameraImageUri;
    /**
     * Single-URI callback for the X5 engine. Each of the three chooser callbacks is answered at
     * most once and then set to null, and a null answer tells the page that the chooser was
     * cancelled.
     */
    public ValueCallback fileCallback;
    public ValueCallback filePathCallbacks; // 文件上传回调 替代 fileCallback
    public android.webkit.ValueCallback webFileCallback; // WebView上传回调

    public DownloadTask downloadTask;

    public boolean pendingPermissionGranted = false;

    /**
     * Returns true when the URL starts with any of four decoded prefixes. A null url throws
     * NullPointerException from startsWith.
     */
    public static boolean isAllowedScheme(MainActivity activity, String url)
    {
        return url.startsWith(StringDecoder.decode(""))
                || url.startsWith(StringDecoder.decode(""))
                || url.startsWith(StringDecoder.decode(""))
                || url.startsWith(StringDecoder.decode(""));
    }

    public static void openExternalUrl(MainActivity activity, String url)
    {
        try
        {
            // Parses the URL with intent-URI syntax so that intent: links carry their own action,
            // data and extras into the launch.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clears the explicit component and selector and adds BROWSABLE, so only activities
            // that accept browsable intents for this action and data can resolve it.
            intent.setComponent(null);
            intent.setSelector(null);
            // Masks out all four URI-grant flags, so the launched activity gets no URI permissions
            // through this intent.
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            // When no activity resolves the parsed intent, a new intent is built with a decoded
            // action and the raw URL as data. A substring test picks between two ways of building
            // it.
            if (activity.getPackageManager().resolveActivity(intent, 0) == null)
            {
                if (url.contains(StringDecoder.decode("")))
                {
                    intent = new Intent(StringDecoder.decode(""));
                    intent.setData(Uri.parse(url));
                } else
                {
                    intent = new Intent(StringDecoder.decode(""), Uri.parse(url));
                }
            }

            // Any failure, whether from parsing or from a missing handler, ends in the catch and
            // only logs; the caller is not told.
            activity.startActivity(intent);
        }catch (Exception e) {
            Log.e("", e.getMessage());
        }
    }

    /**
     * 从URL路径中取出文件名，取不到时按URL哈希生成
     */
    public static String guessFileName(String url)
    {
        // Takes the path part of the URL and keeps the text after the last slash, URL-decoded as
        // UTF-8. For example, "/files/a%20b.pdf" has its last slash at index 6 and gives "a
        // b.pdf". A path with no slash, or one that ends in a slash, falls through to the
        // hash-based name.
        try
        {
            String path = new URL(url).getPath();
            if (path.endsWith(""))
                path = path.substring(0, path.length() - 1);

            int lastSlash = path.lastIndexOf('/');
            if ((lastSlash >= 0) && (lastSlash < path.length() - 1))
            {
                // URLDecoder also turns '+' into a space, so "a+b.pdf" becomes "a b.pdf".
                String name = URLDecoder.decode(path.substring(lastSlash + 1), StandardCharsets.UTF_8.name());
                return name.contains("") ? name.substring(0, name.indexOf("")) : name;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Fallback name made from a decoded prefix, the absolute value of the URL's hashCode and a
        // decoded suffix. The same URL always gives the same name.
        return StringDecoder.decode("") + Math.abs(url.hashCode()) + StringDecoder.decode("");
    }

    /**
     * 请求URL，跟随重定向，优先从响应头中取文件名
     */
    public static String resolveFileName(String url)
    {
        HttpURLConnection connection = null;
        try
        {
            // Kept outside the try so that the finally block can disconnect it on every path,
            // including the early return after a redirect.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(StringDecoder.decode(""));
            // Connect and read are each limited to 5000 ms. A timeout throws, and the catch falls
            // back to guessing the name from the URL.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty(StringDecoder.decode(""), StringDecoder.decode(""));
            int responseCode = connection.getResponseCode();
            // Only 301, 302 and 303 are followed. The method calls itself on the redirect target
            // read from a decoded header, and each hop opens its own connection. Any other code,
            // 307 and 308 included, goes straight to header parsing.
            if ((responseCode == 301) || (responseCode == 302) || (responseCode == 303))
            {
                return resolveFileName(connection.getHeaderField(StringDecoder.decode("")));
            }

            // A missing or empty header, or one that yields no usable name, falls back to
            // guessFileName on the URL as originally passed in.
            String header = connection.getHeaderField(StringDecoder.decode(""));
            if ((header != null) && !header.isEmpty())
            {
                String name = parseContentDisposition(header);
                if ((name != null) && !name.isEmpty())
                    return name;
            }
            return guessFileName(url);
        } catch (Exception e)
        {
            e.printStackTrace();
            return guessFileName(url);
        } finally
        {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * 从响应头中解析文件名，解析不到时返回null
     */
    public static String parseContentDisposition(String header)
    {
        // Works in two stages. When the header contains a decoded marker, a case-insensitive regex
        // supplies a charset in group 1 and an encoded name in group 2. Otherwise, or if that
        // stage gives nothing, schemePattern is tried. Returns null when neither stage matches or
        // when anything throws.
        try
        {
            if (header.contains(StringDecoder.decode("")))
            {
                Matcher matcher = Pattern.compile(StringDecoder.decode(""), Pattern.CASE_INSENSITIVE).matcher(header);
                if (matcher.find())
                {
                    String charset = matcher.group(1);
                    String encoded = matcher.group(2);
                    try
                    {
                        // URLDecoder throws UnsupportedEncodingException for a charset name the
                        // runtime does not know. The Charset overload used for the UTF-8 retry
                        // exists only from API 33, so older devices skip ahead to the second
                        // stage.
                        return URLDecoder.decode(encoded, charset);
                    } catch (UnsupportedEncodingException e)
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                            return URLDecoder.decode(encoded, StandardCharsets.UTF_8);
                    }
                }
            }

            Matcher matcher = schemePattern.matcher(header);
            if (matcher.find())
            {
                // After the quote stripping, the value is still URL-decoded as UTF-8, so percent
                // escapes in a plain filename are expanded too.
                String value = matcher.group(1);
                // 去掉两端的引号
                return URLDecoder.decode((value.startsWith("") && value.endsWith(""))
                        || (value.startsWith("") && value.endsWith("")) ? value.substring(1, value.length() - 1) : value,
                        StandardCharsets.UTF_8.name());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
            // Acts only while BrowserApp.initialized is set, and clears it first so this branch
            // runs once per time the flag is raised. It then reapplies the configured orientation
            // and fullscreen state.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && BrowserApp.initialized)
            {
                BrowserApp.initialized = false;

                if (! "".equals(AppConfig.orientation))
                    setRequestedOrientation("".equals(AppConfig.orientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                setFullScreen(AppConfig.fullScreen);

                // With backNavigation on, a back key that has history steps the active engine back
                // and returns true so the system ignores the key. Every other case goes to
                // super.onKeyDown.
                if (AppConfig.backNavigation)
                {
                    if (currentContainer instanceof WebContainer)
                    {
                        if ((currentContainer != null) && x5WebView.canGoBack())
                        {
                            x5WebView.goBack();
                            // Refreshes the toolbar so the back and forward buttons match the new
                            // history position.
                            if (Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN)
                                updateNavButtons();

                            return true;
                        }
                    }else
                        if ((currentContainer != null) && systemWebView.canGoBack())
                        {
                            systemWebView.goBack();
                            if (Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN)
                                updateNavButtons();

                            return true;
                        }
                }
            }

        return super.onKeyDown(keyCode, event);
    }

    public final void updateNavButtons()
    {
        // Alpha 255 is fully opaque and 120 is about 47% (120/255), so buttons that cannot move
        // through history appear dimmed but stay visible. It reads the same engine that
        // currentContainer selects everywhere else.
        if (currentContainer instanceof WebContainer)
        {
            if (x5WebView.canGoBack())
                backButton.setAlpha(255);
            else
                backButton.setAlpha(120);

            if (x5WebView.canGoForward())
                forwardButton.setAlpha(255);
            else
                forwardButton.setAlpha(120);
        }else
        {
            if (systemWebView.canGoBack())
                backButton.setAlpha(255);
            else
                backButton.setAlpha(120);

            if (systemWebView.canGoForward())
                forwardButton.setAlpha(255);
            else
                forwardButton.setAlpha(120);
        }
    }

    /**
     * Declared for main-thread delivery through the event bus, so the loadUrl and timer calls
     * below touch views on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(MessageEvent paramEventMessage)
    {
        // Code 33221 loads the URL carried by the event, and code 332341 starts a
        // PopupCountdownTimer in mode 1. The codes differ, so one event triggers at most one
        // action.
        if (paramEventMessage.code == 33221)
        {
            loadUrl(paramEventMessage.url);
        }
        if (paramEventMessage.code == 332341)
        {
            new PopupCountdownTimer(this, 1).start();
        }
    }

    public final void loadUrl(String url) {
        try {
            // Returns quietly before any container exists, and the catch swallows load failures,
            // so callers get no signal either way.
            if (currentContainer == null) return;

            if (currentContainer instanceof WebContainer) {
                x5WebView.loadUrl(url);
            } else {
                systemWebView.loadUrl(url);
            }

            // Gives focus to the container so key events such as back reach the page.
            currentContainer.requestFocus();
        } catch (Exception e) {

        }
    }

    /**
     * Answers every pending chooser callback of the active engine with null and clears it, so the
     * page sees a cancellation and the engine can open a chooser again. onActivityResult calls it
     * when a result comes back as RESULT_CANCELED.
     */
    public final void cancelFileChooser()
    {
        if (currentContainer instanceof WebContainer) // 处理X5内核回调
        {
            if (filePathCallbacks != null) {
                filePathCallbacks.onReceiveValue(null);
                filePathCallbacks = null;
            }

            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
        }else // 处理系统WebView回调
        {
            if (webFileCallback != null) {
                webFileCallback.onReceiveValue(null);
                webFileCallback = null;
            }
        }
    }

    public final void setUrlText(String urlText)
    {
        // Always puts the text in the URL bar first. If the text contains one of four decoded
        // markers, the first match in order loads its paired decoded URL; any other text only
        // stays in the bar. A null argument throws NullPointerException.
        urlEditText.setText(urlText);
        if (urlText.contains(StringDecoder.decode("")))
            loadUrl(StringDecoder.decode(""));
        else if (urlText.contains(StringDecoder.decode("")))
            loadUrl(StringDecoder.decode(""));
        else if (urlText.contains(StringDecoder.decode("")))
            loadUrl(StringDecoder.decode(""));
        else if (urlText.contains(StringDecoder.decode("")))
            loadUrl(StringDecoder.decode(""));
    }

    /**
     * 显示分享对话框
     */
    public final void showShareDialog()
    {
        // Asks for permissions before the three share options appear. A chosen item goes to
        // DialogActionListener in mode 2, and dismissing the dialog goes to
        // app.browser.CancelListener. That one is written fully qualified because the simple name
        // CancelListener is imported from app.update.
        AppHelper.requestPermissions(this);
        String[] items = new String[]{
                getString(R.string.xr_share_wx),
                getString(R.string.xr_share_app),
                getString(R.string.xr_share_system)
        };

        DialogBuilder dialogBuilder = new DialogBuilder(this);
        DialogActionListener itemsListener = new DialogActionListener(2, this);
        AlertParams params = (AlertParams) dialogBuilder.params;
        params.items = items;
        params.itemListener = itemsListener;
        params.cancelListener = new app.browser.CancelListener(this);
        dialogBuilder.create().show();
    }

    public final void requestStartupPermissions() {

        // Initialises the analytics SDK only when an umeng key is configured.
        if (! AppConfig.umengKey.equals(""))
            UMConfigure.init(this, 1, null);

        boolean needRequest = false;

        // Runs only when startup permissions are enabled and the device is on API 22 or higher.
        if (AppConfig.requestPermissions && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // 权限配置为4个布尔值
            String permissionSettingString = AppConfig.permissionSettings;
            // The setting must split into exactly four parts, one per permission group. Any other
            // count leaves the list empty and nothing is requested. Boolean.parseBoolean treats
            // everything except a case-insensitive "true" as false.
            String[] permsSetting = permissionSettingString.split("");

            List<String> permsList = new ArrayList<>();

            if (permsSetting.length == 4) {
                boolean firstEnabled = Boolean.parseBoolean(permsSetting[0]);
                boolean secondEnabled = Boolean.parseBoolean(permsSetting[1]);
                boolean thirdEnabled = Boolean.parseBoolean(permsSetting[2]);
                boolean fourthEnabled = Boolean.parseBoolean(permsSetting[3]);

                if (firstEnabled) {
                    String firstPermission = StringDecoder.decode("");
                    String firstExtraPermission = StringDecoder.decode("");
                    // The first group counts as granted only when both of its permissions are
                    // granted.
                    boolean firstGranted = PermissionHelper.check(this, firstPermission)
                            == PackageManager.PERMISSION_GRANTED && PermissionHelper.check(this, firstExtraPermission) == PackageManager.PERMISSION_GRANTED;
                    if (!firstGranted) {
                        needRequest = true;
                    }
                    permsList.add(firstPermission);
                    permsList.add(firstExtraPermission);
                }

                if (secondEnabled) {
                    String secondPermission = StringDecoder.decode("");
                    // Each later group is checked only while nothing missing has been found yet.
                    // Enabled permissions are added to the list either way, so the single batch
                    // request covers every enabled permission, granted or not. For example,
                    // settings parsed as true, false, true, false with the third permission
                    // missing give a three-entry request.
                    if (!needRequest && PermissionHelper.check(this, secondPermission)
                            != PackageManager.PERMISSION_GRANTED) {
                        needRequest = true;
                    }
                    permsList.add(secondPermission);
                }

                if (thirdEnabled) {
                    String thirdPermission = StringDecoder.decode("");
                    if (!needRequest && PermissionHelper.check(this, thirdPermission)
                            != PackageManager.PERMISSION_GRANTED) {
                        needRequest = true;
                    }
                    permsList.add(thirdPermission);
                }

                if (fourthEnabled) {
                    String fourthPermission = StringDecoder.decode("");
                    String fourthExtraPermission = StringDecoder.decode("");
                    if (!needRequest && (PermissionHelper.check(this, fourthExtraPermission) != PackageManager.PERMISSION_GRANTED
                            || PermissionHelper.check(this, fourthPermission) != PackageManager.PERMISSION_GRANTED)) {
                        needRequest = true;
                    }
                    permsList.add(fourthExtraPermission);
                    permsList.add(fourthPermission);
                }
            }

            // 批量请求权限
            if (needRequest) {
                PermissionRequester.request(this, permsList.toArray(new String[0]));
            }
        }
    }

    public final void setX5Options()
    {
        // Runs only when the X5 extension object is present. It passes two booleans and the int 2
        // to the extension's misc-method hook under a decoded method name.
        if ((x5WebView != null) && (x5WebView.getX5WebViewExtension() != null))
        {
            Bundle options = new Bundle();
            options.putBoolean(StringDecoder.decode(""), true);
            options.putBoolean(StringDecoder.decode(""), false);
            options.putInt(StringDecoder.decode(""), 2);
            x5WebView.getX5WebViewExtension().invokeMiscMethod(StringDecoder.decode(""), options);
        }
    }

    public final void initProgressBar()
    {
        this.progressBar = ((ProgressBar)findViewById(R.id.xr_webview_pb));
        // A maximum of 100 makes the progress values percentages. A failure to load the custom
        // drawable is ignored, and the default look stays.
        this.progressBar.setMax(100);
        try
        {
            this.progressBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.progressbar));
        }catch(Exception e){}
    }

    /**
     * 处理页面加载，包括图片下载等
     *
     * @param activity 此应用的主活动
     * @param url 要加载的页面/图片的URL
     */
    public final boolean saveImageOrDownload(Activity activity, String url)
    {
        // Returning false means the URL was not handled here. Returning true means it was handled
        // or handed to ResolveRunnable.
        if (! AppConfig.allowDownload)
        {
            AppHelper.showToast(activity, activity.getString(R.string.xr_url_is_null));
            return false;
        }
        // URLs with the first decoded prefix only show an unsupported toast. Those that also have
        // a second prefix get a script that contains the URL twice, posted on the container as
        // ActionRunnable action 9, so currentContainer must be non-null on that path.
        if (url.startsWith(StringDecoder.decode("")))
        {
            AppHelper.showToast(this, activity.getString(R.string.xr_donot_support));
            if (url.startsWith(StringDecoder.decode("")))
            {
                String script = StringDecoder.decode("") + url + StringDecoder.decode("") + url + StringDecoder.decode("");
                currentContainer.post(new ActionRunnable(this, 9, StringDecoder.decode("") + script));
            }
        } else if (url.startsWith(StringDecoder.decode("")))
        {
            AppHelper.showToast(this, activity.getString(R.string.xr_donot_support));
            // Builds a 10-character file name from random characters. nextInt(9) returns 0 to 8,
            // so only the first nine characters of the decoded alphabet are ever used, and that
            // alphabet must have at least nine characters.
            Random random = new Random();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < 10; i++)
            {
                int number = random.nextInt(9);
                sb.append(StringDecoder.decode("").charAt(number));
            }

            String iconUuid =  sb.toString();
            Bitmap image;

            if (url.isEmpty())
            {
                image = null;
            }else
            {
                // Uses the part after a marker as the base64 payload when the marker is present,
                // otherwise the whole URL, and decodes with Base64 DEFAULT. Input that is not
                // base64 throws IllegalArgumentException out of this method. Bytes that are not an
                // image make decodeByteArray return null, and then the failure message is shown.
                byte[] decode = Base64.decode(url.contains("") ? url.split("")[1] : url, 0);
                image = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            }
            if (image == null)
            {
                //下载失败
                AppHelper.showOnUiThread(this, StringDecoder.decode(""));
            }else
            {
                int ver = android.os.Build.VERSION.SDK_INT;
                String msg = StringDecoder.decode("");
                String mimType = StringDecoder.decode("");
                String suffixName = StringDecoder.decode("");
                // On API 29 and later the image goes through MediaStore with a relative path under
                // Pictures, so no storage permission is needed for it. The success message appears
                // only after the stream was opened and written.
                if (ver >= Build.VERSION_CODES.Q) {
                    Uri savedUri = null;
                    ContentValues values = new ContentValues();
                    String fileName = iconUuid + suffixName;
                    values.put(StringDecoder.decode(""), fileName);
                    values.put(StringDecoder.decode(""), mimType);
                    String path = Environment.DIRECTORY_PICTURES + StringDecoder.decode("");
                    values.put(StringDecoder.decode(""), path);
                    ContentResolver resolver = getContentResolver();
                    Uri loadedUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (loadedUri != null) {
                        try {
                            OutputStream outputStream = resolver.openOutputStream(loadedUri);
                            if (outputStream != null) {
                                // PNG is lossless, so Android ignores the quality value of 100 for
                                // this format.
                                image.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                outputStream.close();
                                savedUri = loadedUri;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (savedUri != null) {
                        AppHelper.showOnUiThread(this, msg);
                    }
                } else {
                    // Before API 29 the file is written straight into a subfolder of the public
                    // Pictures directory, which is created if it is missing. A scan is requested
                    // only when compress reported success, so the gallery picks up the new file.
                    File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    File appDir = new File(picturesDir, StringDecoder.decode(""));
                    String filePath = null;
                    if (!appDir.exists()) {
                        appDir.mkdirs();
                    }
                    String fileName = iconUuid + suffixName;
                    File file1 = new File(appDir, fileName);
                    try {
                        FileOutputStream fos1 = new FileOutputStream(file1);
                        boolean compressed = image.compress(Bitmap.CompressFormat.PNG, 100, fos1);
                        try {
                            fos1.flush();
                        } finally {
                            fos1.close();
                        }
                        if (compressed) {
                            filePath = file1.getAbsolutePath();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (filePath != null) {
                        MediaScannerConnection.scanFile(this, new String[]{filePath}, new String[]{mimType}, new MediaScanListener());
                        AppHelper.showOnUiThread(this, msg);
                    }
                }
            }

        } else
        {
            HttpURLConnection connClass;
            try
            {
                URL link = new URL(url);
                // The first connection is replaced by the scheme-specific one that follows.
                // Reading getHeaderFields is what sends the GET. The request blocks, and the
                // main-thread check further down shows this method can run off the main thread.
                connClass = (HttpURLConnection)link.openConnection();
                if (url.startsWith(StringDecoder.decode("")))
                {
                    connClass = (HttpsURLConnection) link.openConnection();
                } else
                {
                    connClass = (HttpURLConnection) link.openConnection();
                }

                connClass.setRequestMethod("GET");

                Map<String, List<String>> headerFields = connClass.getHeaderFields();
                // No content type, or one that contains a decoded marker, returns false and leaves
                // the URL to the page. Otherwise a decoded header list is stored against the URL
                // through ToastHelper before the connection closes.
                List<String> contentType = headerFields.get(StringDecoder.decode(""));
                if (contentType == null)
                {
                    connClass.disconnect();
                    return false;
                }
                String string = contentType.toString();
                if (string.contains(StringDecoder.decode(""))) { connClass.disconnect(); return false; }
                List<String> cookies = headerFields.get(StringDecoder.decode(""));
                if (cookies != null)
                {
                    ToastHelper.storeHeader(url, cookies.toString());
                }
                connClass.disconnect();
            } catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }

            // ResolveRunnable has to run on the main thread. It runs inline when the current
            // thread id equals BrowserApp.mainThreadId, and is posted to the main handler
            // otherwise.
            ResolveRunnable task = new ResolveRunnable(this, activity, url);
            if (BrowserApp.mainThreadId == android.os.Process.myTid())
            {
                task.run();
            } else
            {
                BrowserApp.mainHandler.post(task);
            }
        }
        return true;
    }

    public final void handleBackPress()
    {
        // Without exit confirmation, exiting takes two presses within 2000 ms. For example, with
        // the last press at 0, a press at 10000 shows the toast and stores 10000; a press at 11500
        // is 1500 ms later, so the activity finishes and System.exit(0) ends the whole process.
        if (! AppConfig.confirmExit)
        {
            if ((System.currentTimeMillis() - lastBackPressMillis) > 2000L)
            {
                Toast.makeText(getApplicationContext(), getString(R.string.xr_tip_exit), Toast.LENGTH_SHORT).show();
                lastBackPressMillis = System.currentTimeMillis();
            } else
            {
                finish();
                System.exit(0);
            }
            return;
        }
        // With exit confirmation on, DialogActionListener mode 3 handles the confirm button and
        // CancelClickListener 7 handles the cancel button.
        DialogBuilderWrapper dialog = new DialogBuilderWrapper(this);
        dialog.title = self.getString(R.string.exit_title);
        dialog.message = getString(R.string.exit_message);
        String okText = self.getString(R.string.dialog_button_confirm);
        DialogActionListener okListener = new DialogActionListener(3, this);
        dialog.positiveText = okText;
        dialog.positiveListener = okListener;
        String cancelText = getString(R.string.exit_cancel);
        CancelClickListener cancelListener = new CancelClickListener(7);
        dialog.negativeText = cancelText;
        dialog.negativeListener = cancelListener;
        dialog.show();
    }

    public static void shareToApp(Activity activity, String url)
    {
        PackageManager packageManager = activity.getPackageManager();

        // Lists activities for a decoded action and category. The label of each one's app is
        // lowercased with Locale.ROOT so the matching does not depend on the device language.
        Intent screenshotIntent = new Intent(StringDecoder.decode(""), null);
        screenshotIntent.addCategory(StringDecoder.decode(""));
        List<ResolveInfo> resolveList = packageManager.queryIntentActivities(screenshotIntent,
                PackageManager.MATCH_DEFAULT_ONLY);

        String intentAction = StringDecoder.decode("");
        if ((resolveList != null) && (resolveList.size() > 0))
        {
            for (int i = 0; i < resolveList.size(); i++)
            {
                ResolveInfo resolveInfo = resolveList.get(i);
                String activityName = packageManager.getApplicationLabel(resolveInfo.activityInfo.applicationInfo).toString().toLowerCase(Locale.ROOT);

                // The first app whose label contains any of three decoded names is launched
                // directly with the URL as data, and the method returns.
                if ((activityName.contains(StringDecoder.decode("")))
                        || (activityName.contains(StringDecoder.decode("")))
                        || (activityName.contains(StringDecoder.decode(""))))
                {
                    Intent intent = new Intent();
                    intent.setAction(intentAction);
                    intent.setData(Uri.parse(url));
                    intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    activity.startActivity(intent);
                    return;
                }
            }
        }

        // With no named app found, a chooser opens only if some activity can handle the intent;
        // otherwise nothing happens.
        Intent intent = new Intent();
        intent.setAction(intentAction);
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(activity.getPackageManager()) != null)
        {
            intent.resolveActivity(activity.getPackageManager());
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.xr_share_to_other_app)));
        }
    }

    /**
     * 在WebView中加载主页URL
     */
    public final void loadHomePage()
    {
        // The configured home URL may list several URLs. When it is split, one of them is chosen
        // uniformly at random with each call.
        String urls = AppConfig.homeUrl;
        if (urls.contains("")) {
            String[] urlArray = urls.split("");
            currentUrl = urlArray[new Random().nextInt(urlArray.length)];
        } else {
            currentUrl = urls;
        }

        String pid = currentUrl.contains("") ? "" : "";
        // Appends a joiner, chosen by a contains test on the chosen URL, followed by a decoded
        // parameter name whose value is the device digest built below.
        currentUrl += pid + StringDecoder.decode("");
        // Combines a Settings.Secure value read under a decoded key, the package name and
        // Build.SERIAL, so the value is stable for one install on one device.
        String mixId = Settings.Secure.getString(this.getContentResolver(), StringDecoder.decode(""))
                + getPackageName() + android.os.Build.SERIAL;
        try
        {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] digestBytes = digest.digest(mixId.getBytes());
            StringBuilder hexBuilder = new StringBuilder();
            // Each byte becomes two hex digits, and bytes below 0x10 get a leading zero; for
            // example, 0x0A gives "0a" and not "a". Keeping 10 characters keeps the first five
            // bytes of the digest. If the algorithm is unavailable, the raw concatenated string is
            // appended instead.
            for (int i = 0; i < digestBytes.length; i++)
            {
                String hexString = Integer.toHexString(0xFF & digestBytes[i]);
                if (hexString.length() < 2) hexBuilder.append(0);
                hexBuilder.append(hexString);
            }
            mixId = hexBuilder.toString().substring(0, 10);
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        currentUrl += mixId;
        // Shows the top bar, loads initialUrl when a launch URI supplied one, and hides the bottom
        // container afterwards.
        topContainer.setVisibility(View.VISIBLE);
        if (initialUrl == null)
            loadUrl(currentUrl);
        else
            loadUrl(initialUrl.toString());

        bottomContainer.setVisibility(View.GONE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        self = this;
        if (AppConfig.fullScreen)
        {
            int sdkVersion = android.os.Build.VERSION.SDK_INT;
            // FLAG_LAYOUT_NO_LIMITS lets the content extend under the system bars. From API 28,
            // the cutout mode is set on the same attributes before they are written back.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams hideLp = getWindow().getAttributes();
            if (sdkVersion >= Build.VERSION_CODES.P)
            {
                WindowHelper.setCutoutMode(hideLp);
            }
            getWindow().setAttributes(hideLp);

            View decorView = getWindow().getDecorView();
            // The same visibility bitmask is applied again in onWindowFocusChanged, because the
            // system can show the bars again after the window loses focus.
            int hideOption = 5894;
            decorView.setSystemUiVisibility(hideOption);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            if (sdkVersion > Build.VERSION_CODES.O)
            {
                // requestWindowFeature must run before setContentView, otherwise Android throws.
                // This call comes before it.
                this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // 设置状态栏颜色 start
        if (! "".equals(AppConfig.statusBarColor))
        {
            // Color.parseColor throws IllegalArgumentException for a colour string it cannot
            // parse.
            AppHelper.applyStatusBarStyle(this, Color.parseColor(AppConfig.statusBarColor));
        }
        // 判断是否开启横屏
        if (! "".equals(AppConfig.orientation))
        {
            setRequestedOrientation("".equals(AppConfig.orientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // An intent flagged BROUGHT_TO_FRONT finishes this new instance at once and leaves the
        // existing activity in front.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        Hashtable store = ConfigStore.values;
        String stateKey = StringDecoder.decode("");
        String stateValue;
        if (store.containsKey(stateKey))
            stateValue = (String) store.get(stateKey);
        else
            stateValue = "";
        // Outside browser mode, firstEnter is forced to true, so the startup permission request
        // runs on every launch.
        boolean firstEnter = stateValue.equals("");
        if (! AppConfig.browserMode)
            firstEnter = true;
        if (firstEnter) // 第一次启动
        {
            requestStartupPermissions();
        }
        setContentView(R.layout.xr_activity_main);
        View popupView = this.getLayoutInflater().inflate(R.layout.xr_main_popup_window, null);
        popupMenu = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Lets the popup menu close on outside touches. Its close and refresh entries run
        // ActionClickListener actions 5 and 11.
        popupMenu.setOutsideTouchable(true);
        popupView.findViewById(R.id.tv_close).setOnClickListener(new ActionClickListener(this, 5));
        popupView.findViewById(R.id.refresh_webview).setOnClickListener(new ActionClickListener(this, 11));
        final EventBusHolder eventBus = EventBusHolder.getInstance();
        boolean isRegistered;
        // Checks the subscriber map under the bus lock and registers only when this instance is
        // not already present, so repeated onCreate calls do not register it twice.
        synchronized (eventBus) {
            isRegistered = eventBus.subscribers.containsKey(this);
        }
        if (!isRegistered) {
            EventBusHolder.getInstance().register(this);
        }
        final Intent launchIntent = getIntent();
        if (null != launchIntent)
        {
            try
            {
                // Launches without a data URI throw NullPointerException here, and the general
                // catch swallows it. initialUrl then stays null, and the generated home URL is
                // used instead.
                String link = launchIntent.getData().toString();
                initialUrl = new URL(link);
            }catch(MalformedURLException e)
            {
                    e.printStackTrace();
            }catch(Exception e){}
        }

        try
        {
            if (Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB)
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }catch(Exception e){}

        bottomContainer = findViewById(R.id.xr_bottom_bar);
        topContainer = findViewById(R.id.xr_top_bar);

        if (!AppConfig.allowScreenshot)
        {
            // FLAG_SECURE stops screenshots and screen recording of this window.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // toolsbar
        backButton = findViewById(R.id.xr_back);
        forwardButton = findViewById(R.id.xr_forward);
        refreshButton = findViewById(R.id.xr_refresh);   // 刷新按钮
        homeButton = findViewById(R.id.xr_btn_home);             // 初始化home按钮
        urlEditText = findViewById(R.id.xr_url_edit);
        menuButton = findViewById(R.id.xr_menu);
        logoImage = findViewById(R.id.xr_logo);

        boolean showRefresh = AppConfig.showRefreshButton;
        findViewById(R.id.xr_btn_refresh).setVisibility(showRefresh ? View.VISIBLE : View.GONE);
        boolean showToolbar = AppConfig.showBottomBar;
        findViewById(R.id.xr_bytebrowser_bottombar).setVisibility(showToolbar ? View.VISIBLE : View.GONE);

        backButton.setOnClickListener(new ActionClickListener(this, 4));
        forwardButton.setOnClickListener(new ActionClickListener(this, 6));
        urlEditText.setOnKeyListener(new EnterKeyListener(this)); // 设置"回车控制"
        menuButton.setOnClickListener(new ActionClickListener(this, 7));
        urlEditText.setOnFocusChangeListener(new TitleFocusListener(this)); // 设置"URL get焦点"控制
        urlEditText.addTextChangedListener(new SearchTextWatcher(this));
        homeButton.setOnClickListener(new ActionClickListener(this, 8));
        refreshButton.setOnClickListener(new ActionClickListener(this, 9));
        logoImage.setOnClickListener(new ActionClickListener(this, 10));

        // messageHandler is a field initialised when the object is built, so it exists here even
        // though it is declared at the end of the class. Message 1 arrives after 10 ms.
        messageHandler.sendEmptyMessageDelayed(1, 10);

        if (AppConfig.noticeEnabled)
        {
            String alertMsg = AppConfig.noticeMessage;
            //地址
            String url = AppConfig.noticeUrl;
            boolean enableSafeExit = AppConfig.noticeCancelable;
            // The notice dialog cannot be cancelled with back. The confirm button opens the notice
            // URL through PositiveClickListener mode 2. The exit button uses the CancelListener
            // imported from app.update, which receives the cancelable setting.
            Dialog netDialog = new android.app.AlertDialog.Builder(this)
                    .setTitle(getString(R.string.xr_prompt))
                    .setMessage(alertMsg)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.xr_exit),
                            new CancelListener(enableSafeExit)).setPositiveButton(
                            getString(R.string.xr_confirm),
                            new PositiveClickListener(url, 2, this)).create();
            if (!enableSafeExit)
                netDialog.setCancelable(false);

            netDialog.show();
        }

        if (AppConfig.versionCheckEnabled)
        {
            String versionUrl = AppConfig.versionUrl;
            boolean showMsg = AppConfig.versionShowMessage;

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            {
                String requiredPerm = StringDecoder.decode("");
                // When one decoded permission is missing, it is requested together with a second
                // decoded permission. The update check then runs on its own thread whatever the
                // outcome.
                if (PermissionHelper.check(this, requiredPerm) != PackageManager.PERMISSION_GRANTED) {
                    PermissionRequester.request(this, new String[]{ StringDecoder.decode(""), requiredPerm });
                }
            }

            UpdateChecker checker = new UpdateChecker(showMsg, this, versionUrl);
            new Thread(checker).start();
        }

        // The label lets the expired-date branch leave the whole update block with break, skipping
        // the edit dialog that comes after it.
        updateCheck:
        if (AppConfig.updateEnabled)
        {
            String versionTxtUrl  =  AppConfig.updateInfoUrl;
            String downloadUrl =  AppConfig.updateDownloadUrl;

            String shotTime =  StringDecoder.decode("");

            int ar = DeviceInfo.level;

            SharedPreferences sdcardAdInfo =  getPreferences(Context.MODE_PRIVATE);
            String concatDate =  StringDecoder.decode("");
            String lastShotTiem =  sdcardAdInfo.getString(concatDate,"");

            if(!lastShotTiem.equals(""))
            {
                String sdcardJson =  getPreferences(Context.MODE_PRIVATE).getString(shotTime,"");
                // The stored time string is parsed with the legacy Date(String) constructor, which
                // throws IllegalArgumentException for text it cannot parse.
                Date shotData=new Date(sdcardJson);
                Date now=new Date();
                // 已到期时弹出更新对话框
                if(shotData.compareTo(now)<=0)
                {
                    // 构建对话框
                    AlertDialog.Builder updateDialog =  new  AlertDialog.Builder(this);
                    AlertDialog updateAlert =  updateDialog.create();
                    updateAlert.setMessage(StringDecoder.decode(""));
                    updateAlert.setTitle(StringDecoder.decode(""));
                    updateAlert.setCancelable(false);

                     UpdateDownloadListener udlistener =  new UpdateDownloadListener(this,versionTxtUrl,downloadUrl);
                     updateAlert.setButton(DialogInterface.BUTTON_NEGATIVE,StringDecoder.decode(""),udlistener);
                    updateAlert.show();
                    break updateCheck;
                }else
                {
                    String text =  StringDecoder.decode("") + new SimpleDateFormat(StringDecoder.decode("")).format(new Date(getPreferences(Context.MODE_PRIVATE).getString(shotTime,""))) + StringDecoder.decode("");
                    Toast.makeText(this,text, Toast.LENGTH_LONG).show();
                }
            }

            String storedValue =  getPreferences(Context.MODE_PRIVATE).getString(StringDecoder.decode(""),"");
            // Depending on a stored preference, and in one branch a comparison of another
            // preference with AppHelper.getDeviceHash, AppHelper.showEditDialog is opened with the
            // update URLs.
            if(storedValue.equals("") )
            {
                if(!getPreferences(Context.MODE_PRIVATE).getString(StringDecoder.decode(""),"").equals(AppHelper.getDeviceHash(this)))
                {
                    AppHelper.showEditDialog(this,versionTxtUrl,downloadUrl);
                }
            }else
            {
                AppHelper.showEditDialog(this,versionTxtUrl,downloadUrl);
            }
        }

        bottomContainer.setVisibility(AppConfig.browserMode ? View.VISIBLE : View.GONE);

        EditText editView = new EditText(this);
        editView.setOnTouchListener(new PassThroughTouchListener(2));

        detailsView = findViewById(R.id.xr_pagehide_details);
        leftButton = findViewById(R.id.xr_pagehide_left_button);
        middleButton = findViewById(R.id.xr_pagehide_middle_button);
        rightButton = findViewById(R.id.xr_pagehide_right_button);
        bottomBar = findViewById(R.id.xr_pagehide_bottom_bar);

        if (!AppConfig.allowScreenshot)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Outside browser mode, onCreate stops here. webView, webContainer, fullWebContainer and
        // titleView stay null, so code that reads them must only run in browser mode.
        if (! AppConfig.browserMode)
        {
            return;
        }

        // 初始化UI控件
        this.webView = (WebView)findViewById(R.id.xr_dns_webview);
        webContainer = findViewById(R.id.xr_webview_container);
        fullWebContainer = findViewById(R.id.xr_fullscreen_container);
        titleView = findViewById(R.id.titlename_view);

        // A returning user with page hiding on sees the web container and no title. Otherwise the
        // container is hidden, and when page hiding is on and a stored page state exists, a fresh
        // MainActivity is started.
        if (!firstEnter && AppConfig.pageHideEnabled)
        {
            if (titleView != null) titleView.setVisibility(View.GONE);
            if (webContainer != null) webContainer.setVisibility(View.VISIBLE);
        } else {
            if (webContainer != null)
                webContainer.setVisibility(View.GONE);
            if (AppConfig.pageHideEnabled)
            {
                Hashtable pageStore = ConfigStore.values;
                String pageKey = StringDecoder.decode("");
                String pagestate;
                if (pageStore.containsKey(pageKey))
                    pagestate = (String) pageStore.get(pageKey);
                else
                    pagestate = "";
                if (!pagestate.equals(""))
                {
                    startActivity(new Intent(this, MainActivity.class));
                    // finish() does not stop onCreate, so the listener setup below still runs on
                    // this finishing instance.
                    finish();
                }
            }
        }

        View moreBtn = this.findViewById(R.id.image_buttons_more);
        moreBtn.setOnClickListener(new ActionClickListener(this, 12));

        View giveBtn = this.findViewById(R.id.image_buttons_giveup);
        giveBtn.setOnClickListener(new ActionClickListener(this, 13));

        View retryBtn = this.findViewById(R.id.x5_logo);
        // Both TouchHandler instances get the firstEnter value computed above, plus an index of 0
        // or 1 to tell them apart.
        retryBtn.setOnClickListener(new TouchHandler(this, firstEnter, 0));

        View detaileBtn = this.findViewById(R.id.titlename_view);
        detaileBtn.setOnClickListener(new TouchHandler(this, firstEnter, 1));

        findViewById(R.id.xr_pagehide_menu).setOnClickListener(new ActionClickListener(this, 14));
        findViewById(R.id.xr_btn_about).setOnClickListener(new ActionClickListener(this, 0));
        findViewById(R.id.xr_btn_exit).setOnClickListener(new ActionClickListener(this, 1));

        titleView.setVisibility(View.GONE);
        // The title and the mode-0 popup countdown appear only when page hiding is off or on first
        // entry. In every other case the title stays hidden.
        if ((! AppConfig.pageHideEnabled) || firstEnter)
        {
            // 获取设置的值
            int titleVisibility = AppConfig.showTitle ? View.VISIBLE : View.GONE;
            titleView.setVisibility(titleVisibility);
            new PopupCountdownTimer(this, 0).start();
        }
    }

    @Override
    public final void onPause()
    {
        super.onPause();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
    }

    @Override
    public final void onDestroy()
    {
        // Unregisters from the bus, which matches the registration in onCreate. It also drops
        // pending handler messages so a delayed message 1 cannot reach a destroyed activity.
        EventBusHolder.getInstance().unregister(this);
        if (messageHandler != null)
        {
            messageHandler.removeCallbacksAndMessages(null);
        }

        // Destroys only the engine selected by currentContainer.
        if (currentContainer != null)
        {
            if (currentContainer instanceof WebContainer)
                x5WebView.destroy();
            else
                systemWebView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (AppConfig.fullScreen)
        {
            // Reapplies the immersive flags only when focus comes back and fullscreen is
            // configured.
            if (hasFocus)
            {
                View decorView = getWindow().getDecorView();
                int hideOption = 5894;
                decorView.setSystemUiVisibility(hideOption);
            }
        }
    }

    @Override
    public final void onNewIntent(Intent intent)
    {
        // A new intent loads its data URI only when a container exists. setIntent is not called,
        // so getIntent() still returns the original launch intent.
        if ((intent != null) && (currentContainer != null))
        {
            if (intent.getData() != null)
            {
                String url = intent.getData().toString();
                loadUrl(url);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Logs the request code, result code and intent for every result, before any branching.
        Log.e("", (StringDecoder.decode("") + requestCode + StringDecoder.decode("") + resultCode + StringDecoder.decode("") + intent));
        // Request 11 is the camera capture. On RESULT_OK the X5 engine prefers the array callback
        // over the single-URI callback, while the system engine only has its array callback.
        if (resultCode == Activity.RESULT_OK) {
            if (currentContainer instanceof WebContainer)
            {
                switch (requestCode)
                {
                    case 0:
                        break;
                    case 11:
                        if (filePathCallbacks != null) {
                            filePathCallbacks.onReceiveValue(new Uri[]{ cameraImageUri });
                            filePathCallbacks = null;
                        }
                        else if (fileCallback != null) {
                            fileCallback.onReceiveValue(cameraImageUri);
                            fileCallback = null;
                        }
                        break;
                    default:
                        break;
                }
            }else
            {
                switch (requestCode)
                {
                    case 0:
                        break;
                    case 11:
                        if (webFileCallback != null) {
                            webFileCallback.onReceiveValue(new Uri[]{cameraImageUri});
                            webFileCallback = null;
                        }
                        break;
                    default:
                        break;
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled result clears every callback of the active engine, so the 10000 branch
            // below finds them null and returns early.
            cancelFileChooser();
        }

        // Request 10000 is the file picker. For X5, the array callback goes through
        // handleFileChooserResult, and the single callback gets the intent's data, or null when
        // there is no intent or the result was not OK.
        if (requestCode == 10000) {
            if (currentContainer instanceof WebContainer)
            {
                if ((fileCallback == null) && (filePathCallbacks == null)) {
                    return;
                }
                // 兼容X5内核
                Uri result = ((intent == null) || (resultCode != Activity.RESULT_OK) ? null
                        : intent.getData());
                if (filePathCallbacks != null)
                {
                    handleFileChooserResult(requestCode, resultCode, intent);
                }else {
                    if (fileCallback != null) {
                        fileCallback.onReceiveValue(result);
                        fileCallback = null;
                    }
                }
            }else
            {
                if (webFileCallback == null) {
                    return;
                }
                // 兼容系统WebView
                Uri result = ((intent == null) || (resultCode != Activity.RESULT_OK) ? null
                        : intent.getData());
                if (webFileCallback != null)
                {
                    handleFileChooserResult(requestCode, resultCode, intent);
                }
            }
        }
    }

    public final void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        // Builds the result array for request 10000. With a multi-select ClipData and no data
        // string, picking three files gives an array of three URIs. When a data string is present,
        // it replaces the ClipData array with a single URI. A null array reports a cancellation.
        if (currentContainer instanceof WebContainer)
        {
            // 处理X5内核回调
            if (requestCode == 10000 && filePathCallbacks != null) {
                Uri[] results = null;
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
                filePathCallbacks.onReceiveValue(results);
                filePathCallbacks = null;
            }
        }else
        {
            if (requestCode == 10000 && webFileCallback != null) {
                Uri[] results = null;
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }

                webFileCallback.onReceiveValue(results);
                webFileCallback = null;
            }
        }
    }

    @Override
    public final void onBackPressed()
    {
        // Steps back in the active engine's history while it has any. Otherwise handleBackPress
        // decides between the double-press exit and the confirmation dialog.
        if (currentContainer instanceof WebContainer)
        {
            if ((currentContainer != null) && x5WebView.canGoBack())
            {
                x5WebView.goBack();
            } else
            {
                handleBackPress();
            }
        } else
        {
            if ((currentContainer != null) && systemWebView.canGoBack())
            {
                systemWebView.goBack();
            } else
            {
                handleBackPress();
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case 1:
                // Only request code 1 is handled, and only the first grant result is read, so a
                // multi-permission request counts as granted when its first entry was granted.
                pendingPermissionGranted = ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED));
                break;
            default:
                break;
        }
    }

    public final boolean checkStoragePermission()
    {
        // Starts from false, so a false return means a prompt is now on screen and the caller must
        // retry after the user acts.
        pendingPermissionGranted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            // From API 30, all-files access is required. The prompt's exit button runs
            // CancelClickListener 6 and its confirm button runs DialogActionListener mode 0.
            if (! Environment.isExternalStorageManager())
            {
                // 说明没获取到 MANAGE_EXTERNAL_STORAGE，需要引导跳转去授权
                if (storageDialog != null)
                {
                    storageDialog.dismiss();
                    storageDialog = null;
                }

                DialogBuilder permenu = new DialogBuilder(this);
                AlertParams params = (AlertParams) permenu.params;
                params.title = params.context.getText(R.string.xr_prompt);
                params.message = params.context.getText(R.string.xr_download_need_storage);
                CancelClickListener cancelListener = new CancelClickListener(6);
                params.negativeText = params.context.getText(R.string.xr_exit);
                params.negativeListener = cancelListener;
                DialogActionListener confirmListener = new DialogActionListener(0, this);
                params.positiveText = params.context.getText(R.string.xr_confirm);
                params.positiveListener = confirmListener;

                storageDialog = permenu.create();
                storageDialog.show();
            } else
            {
                // 已经有 MANAGE_EXTERNAL_STORAGE
                pendingPermissionGranted = true;
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
        {
            String perm = StringDecoder.decode("");
            if (PermissionHelper.check(this, perm)
                    != PackageManager.PERMISSION_GRANTED)
            {
                if (storageDialog != null)
                {
                    storageDialog.dismiss();
                    storageDialog = null;
                }

                DialogBuilder dialogBuilder = new DialogBuilder(this);
                AlertParams params = (AlertParams) dialogBuilder.params;
                params.title = params.context.getText(R.string.xr_prompt);
                params.message = params.context.getText(R.string.xr_download_need_storage);
                DialogActionListener confirmListener = new DialogActionListener(1, this);
                params.positiveText = params.context.getText(R.string.xr_confirm);
                params.positiveListener = confirmListener;

                storageDialog = dialogBuilder.create();
                storageDialog.show();
            } else
            {
                pendingPermissionGranted = true;
            }
        }else
        {
            pendingPermissionGranted = true;
        }
        return pendingPermissionGranted;
    }

    public final void clearClipboard()
    {

        String clipboardClass = StringDecoder.decode("");
        // Looks up the system service by a decoded name and casts it to ClipboardManager. It puts
        // back the current primary clip, then overwrites the clipboard text. Any exception is
        // ignored.
        ClipboardManager clipboardManager = (ClipboardManager) this.getSystemService(clipboardClass);
        if (clipboardManager != null)
        {
            try
            {
                ClipData clipData = clipboardManager.getPrimaryClip();
                clipboardManager.setPrimaryClip(clipData);
                clipboardManager.setText("");
            }catch(Exception e){}
        }
    }

    public final void setFullScreen(boolean fullscreen)
    {
        // The refresh button and the bottom bar are toggled only when the configuration shows
        // them, so hidden-by-config views stay hidden when fullscreen ends.
        if (AppConfig.showRefreshButton)
        {
            findViewById(R.id.xr_btn_refresh).setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        }

        if (AppConfig.showBottomBar)
        {
            findViewById(R.id.xr_bytebrowser_bottombar).setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        }

        ProgressBar seekBar = findViewById(R.id.xr_webview_pb);
        seekBar.setVisibility(fullscreen ? View.GONE : View.VISIBLE);

        int flag = (fullscreen) ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0;
        // FLAG_FULLSCREEN is the mask, so passing 0 clears the flag and passing the flag sets it.
        self.getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Built while the activity object itself is being built, with this passed in. It is therefore
     * ready before onCreate queues its first message.
     */
    public final WebMessageHandler messageHandler = new WebMessageHandler(this);
}
