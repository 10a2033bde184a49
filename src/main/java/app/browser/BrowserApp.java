/*
 * Keeps process-wide statics: the application instance, a Handler on the main looper and the id of
 * the thread that created the application.
 */
package app.browser;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

public class BrowserApp extends Application {
    public static BrowserApp instance;
    /**
     * Already usable at class load. onCreate replaces it with a new handler on the same main
     * looper.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static int mainThreadId;
    public static boolean debugMode;
    public static boolean initialized;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        // Application.onCreate runs on the main thread, so this records the main thread's id.
        mainThreadId = Process.myTid();
    }
}
