/*
 * Counts down, with its behaviour picked by kind. Kind 0 shows the remaining whole seconds in the
 * activity's title and then loads the home page. Kind 1 sets the screen orientation on each tick.
 * Kind 2, used only by the popup constructor, dismisses the popup when time runs out.
 */
package app.browser;

import android.content.pm.ActivityInfo;
import android.os.CountDownTimer;
import android.widget.PopupWindow;

public final class PopupCountdownTimer extends CountDownTimer {
    public final int kind;
    public final Object owner;

    public PopupCountdownTimer(MainActivity owner, int kind) {
        // Kind 1 runs 1500 ms with a tick every 500 ms; any other kind passed here runs 3000 ms
        // with a tick every 1000 ms.
        super(kind == 1 ? 1500L : 3000L, kind == 1 ? 500L : 1000L);
        this.kind = kind;
        switch (kind) {
            case 1:
                this.owner = owner;
                emptyString();
                return;
            default:
                this.owner = owner;
                emptyString();
                return;
        }
    }

    public PopupCountdownTimer(PopupWindow owner) {
        // The popup timer runs 3000 ms with ticks every 1500 ms; its ticks do nothing, and only
        // the finish dismisses the window.
        super(3000, 1500);
        this.kind = 2;
        this.owner = owner;
        emptyString();
    }

    @Override
    public final void onTick(long tick) {
        switch (this.kind) {
            case 0:
                ((MainActivity) this.owner).titleView.setText("" + (tick / 1000));
                emptyString();
                return;
            case 1:
                ((MainActivity) this.owner).setRequestedOrientation(BrowserApp.debugMode ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                emptyString();
                return;
            default:
                emptyString();
                return;
        }
    }

    @Override
    public final void onFinish() {
        switch (this.kind) {
            case 0:
                ((MainActivity) this.owner).loadHomePage();
                emptyString();
                return;
            case 1:
                emptyString();
                return;
            default:
                ((PopupWindow) this.owner).dismiss();
                emptyString();
                return;
        }
    }

    private final void tickTimer(long tick) {
        emptyString();
    }

    private final void resetTimer() {
        emptyString();
    }

    public static void noOpLog(String unused, String value) {
    }

    public static String emptyString() {
        return "";
    }
}
