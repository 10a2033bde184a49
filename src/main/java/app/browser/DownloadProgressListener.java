/*
 * Receives okdownload callbacks for one task. Connecting and progress both update the activity's
 * details text. The end of the task posts a UiRunnable to the main handler, and on success also an
 * ActionRunnable with the downloaded file.
 */
package app.browser;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import app.update.AppHelper;
import app.web.ActionRunnable;

/** Shows a download's progress in the bottom bar, hides the bar at the end and offers the finished file. */
public final class DownloadProgressListener extends DownloadListener1 {
    public final DownloadClickListener clickListener;

    public DownloadProgressListener(DownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Start and retry change nothing, so the text first appears at connected.
     */
    @Override
    public void taskStart(DownloadTask task, Listener1Assist.Listener1Model model) {
    }

    @Override
    public void retry(DownloadTask task, ResumeFailedCause cause) {
    }

    @Override
    public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {
        // Reports the starting offset at once, so a resumed download shows its existing share
        // right away.
        progress(task, currentOffset, totalLength);
    }

    @Override
    public void progress(DownloadTask task, long currentOffset, long totalLength) {
        // Integer percent, for example 512 of 2048 bytes gives 25. A length of 0 or less, as when
        // the size is unknown, shows 0 and avoids division by zero.
        long percent = totalLength > 0 ? currentOffset * 100 / totalLength : 0;
        clickListener.activity.detailsView.setText(percent + "%  "
                + AppHelper.formatSize(currentOffset) + " / " + AppHelper.formatSize(totalLength));
    }

    @Override
    public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model model) {
        // Posted for every end cause, including errors and cancellation.
        BrowserApp.mainHandler.post(new UiRunnable(0, this));
        // Only a completed download offers its file. Other causes such as ERROR or CANCELED skip
        // this.
        if (cause == EndCause.COMPLETED) {
            BrowserApp.mainHandler.post(new ActionRunnable(task.getFile(), 0, clickListener.activity));
        }
    }
}
