/*
 * Receives download starts from the SDK web view and hands only the URL to AppHelper's worker as
 * an ActionRunnable of type 10 with this listener. The callback returns at once.
 */
package app.browser;

import com.tencent.smtt.sdk.DownloadListener;
import app.update.AppHelper;
import app.web.ActionRunnable;

public final class TbsDownloadListener
implements DownloadListener {
    public final MainActivity host;

    public TbsDownloadListener(MainActivity mainActivity) {
        this.host = mainActivity;
        emptyString();
    }

    public static void noOp(String string, String string2) {
    }

    public static String emptyString() {
        return "";
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // User agent, content disposition, MIME type and length are not passed on.
        AppHelper.getWorker().execute(new ActionRunnable(this, 10, url));
        emptyString();
    }
}
