/*
 * Holds every setting as a public static field with a fixed starting value. Any class can read or
 * change these values directly, and a change lasts for the rest of the process. Nothing here loads
 * or saves them, so each launch starts from these values.
 */
package app.config;

/** The app's settings: a plain browser whose URLs point at this machine. */
public final class AppConfig {
    /**
     * Downloads, screenshots, back navigation, the cache, injection, long press, the bottom bar,
     * the refresh button, the title and X5 start on. Full screen, notices, popups and version
     * checks start off.
     */
    public static boolean allowDownload = true;
    public static boolean allowScreenshot = true;
    public static boolean backNavigation = true;
    public static boolean browserMode = false;
    public static boolean cacheEnabled = true;
    public static boolean confirmExit = false;
    public static boolean disableLongPress = false;
    public static boolean enabled = false;
    public static boolean extraScriptEnabled = false;
    public static boolean fullScreen = false;
    public static boolean fullScreenDefault = false;
    public static boolean injectDefault = true;
    public static boolean injectEnabled = true;
    public static boolean locked = false;
    public static boolean longPressEnabled = true;
    public static boolean noticeCancelable = true;
    public static boolean noticeEnabled = false;
    public static boolean pageHideEnabled = false;
    public static boolean requestPermissions = false;
    public static boolean showBottomBar = true;
    public static boolean showPopup = false;
    public static boolean showRefreshButton = true;
    public static boolean showTitle = true;
    public static boolean skipHomePage = false;
    // gates the activation (expiry) check: stays on
    public static boolean updateEnabled = true;
    public static boolean useAltLayout = false;
    public static boolean useX5 = true;
    public static boolean versionCheckEnabled = false;
    public static boolean versionShowMessage = false;

    public static String blockedHosts = "";
    public static String cacheKey = "";
    public static String customScript = "";
    /**
     * WebPageActivity loads this when its intent carries no data.
     */
    public static String homeUrl = "http://127.0.0.1:8080/";
    public static String noticeMessage = "";
    public static String noticeUrl = "http://127.0.0.1:8080/notice";
    public static String orientation = "";
    public static String orientationSetting = "";
    public static String permissionSettings = "";
    public static String schemes = "";
    public static String script = "";
    public static String statusBarColor = "";
    public static String umengKey = "";
    public static String updateDownloadUrl = "http://127.0.0.1:8080/update.apk";
    public static String updateInfoUrl = "http://127.0.0.1:8080/update.txt";
    public static String userAgent = "";
    public static String versionUrl = "http://127.0.0.1:8080/version.xml";
}
