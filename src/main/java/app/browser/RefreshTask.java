package app.browser;

import android.os.Handler;

/** Refreshes the back/forward buttons every 2 s while the activity is not finishing. */
public final class RefreshTask implements Runnable {
    public final MainActivity activity;
    public final Handler handler;
    public final int kind;

    public RefreshTask(MainActivity activity, Handler handler, int kind) {
        this.activity = activity;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (activity.isFinishing()) {
            return;
        }
        activity.updateNavButtons();
        handler.postDelayed(this, 2000);
    }
}
