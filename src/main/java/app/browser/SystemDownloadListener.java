/*
 * Receives download starts from the platform WebView and hands only the URL to AppHelper's worker
 * as an ActionRunnable of type 11 with this listener. The callback returns at once.
 */
package app.browser;

import android.webkit.DownloadListener;
import app.update.AppHelper;
import app.web.ActionRunnable;

public final class SystemDownloadListener
implements DownloadListener {
    public final MainActivity host;

    public SystemDownloadListener(MainActivity mainActivity) {
        this.host = mainActivity;
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static void noOp(String string, String string2) {
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // User agent, content disposition, MIME type and length are not passed on.
        AppHelper.getWorker().execute(new ActionRunnable(this, 11, url));
        emptyString();
    }
}
