/*
 * Runs small UI-thread tasks picked by kind, each casting target to the type that kind expects.
 * Kind 0 hides the download bottom bar through the progress listener's click listener. Kinds 1 and
 * 2 both end the pull-to-refresh animation. Kind 3 shows a download-complete toast for a system
 * download listener, and any other kind shows it for a TBS download listener.
 */
package app.browser;

import android.content.Context;
import android.view.View;

import app.update.AppHelper;
import app.web.ActionRunnable;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public final class UiRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public UiRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        emptyString();
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((DownloadProgressListener) this.target).clickListener.activity.bottomBar.setVisibility(View.GONE);
                emptyString();
                return;
            case 1: {
                PtrClassicFrameLayout frameLayout = ((RefreshHandler) this.target).layout;
                frameLayout.refreshComplete();
                emptyString();
                return;
            }
            case 2: {
                PtrClassicFrameLayout frameLayout = ((RefreshHandler) this.target).layout;
                frameLayout.refreshComplete();
                emptyString();
                return;
            }
            case 3: {
                // The target is an ActionRunnable whose own target is the download listener, and
                // the toast uses that listener's host.self as its context.
                Context context = ((SystemDownloadListener) ((ActionRunnable) this.target).target).host.self;
                AppHelper.showToast(context, context.getString(R.string.download_complete_open));
                emptyString();
                return;
            }
            default: {
                Context context = ((TbsDownloadListener) ((ActionRunnable) this.target).target).host.self;
                AppHelper.showToast(context, context.getString(R.string.download_complete_open));
                emptyString();
                return;
            }
        }
    }

    public static String emptyString() {
        return "";
    }

    public static void noOpLog(String unused, String value) {
    }
}
