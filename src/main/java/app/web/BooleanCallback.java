/*
 * Lazily starts one background HandlerThread per instance and queues runnables onto its looper.
 */
package app.web;

import android.os.Handler;
import android.os.HandlerThread;

/** A background worker with its own looper; AppHelper.checkPermissions' callers override onResult. */
public class BooleanCallback {
    public final int kind;
    public final boolean flag;
    private Handler handler;

    public BooleanCallback(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }

    /**
     * The first call creates and starts the thread. Later calls reuse its handler, so queued tasks
     * run one at a time in the order they were posted.
     */
    public void execute(Runnable runnable) {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("worker");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        handler.post(runnable);
    }

    public void onResult(boolean granted) {
    }
}
