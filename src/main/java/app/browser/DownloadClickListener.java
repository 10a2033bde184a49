/*
 * Downloads one URL into the public Pictures directory, first cancelling any task already stored
 * on the activity. The new task is stored back on the activity so the cancel actions in
 * ActionClickListener can stop it, and its progress goes to a DownloadProgressListener that
 * receives this listener. The buttons then flip so that only the middle (cancel) button is active
 * while the download runs.
 */
package app.browser;

import android.os.Environment;
import android.view.View;

import com.liulishuo.okdownload.DownloadTask;

import java.io.File;

public final class DownloadClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final String url;

    public DownloadClickListener(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
        emptyString();
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        if (mainActivity.downloadTask != null) {
            mainActivity.downloadTask.cancel();
        }
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        // The file name comes from resolveFileName on the URL. Progress callbacks arrive at most
        // every 100 ms on the UI thread, and setPassIfAlreadyCompleted(false) downloads again even
        // if the file was already completed.
        mainActivity.downloadTask = new DownloadTask.Builder(this.url, downloadDir).setFilename(MainActivity.resolveFileName(this.url)).setMinIntervalMillisCallbackProcess(100).setPassIfAlreadyCompleted(false).setAutoCallbackToUIThread(true).build();
        mainActivity.downloadTask.enqueue(new DownloadProgressListener(this));
        mainActivity.leftButton.setEnabled(false);
        mainActivity.middleButton.setEnabled(true);
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static void noOpLog(String unused, String value) {
    }
}
