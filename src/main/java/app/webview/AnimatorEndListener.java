/*
 * Cleans up a configurator's progress animator once its animation finishes, stripping its update
 * listeners and lifecycle listeners so no further progress values are pushed. The id picks the
 * target's type: 0 means a SystemWebViewConfigurator, and any other value means an
 * X5WebViewConfigurator. Start, repeat and cancel callbacks do nothing, and the private hook
 * methods are empty.
 */
package app.webview;

import android.animation.Animator;

public final class AnimatorEndListener implements Animator.AnimatorListener {
    public final int id;
    public final Object target;

    public AnimatorEndListener(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    private final void onStartHook(Animator animation) {
    }

    private final void onEndHook(Animator animation) {
    }

    private final void onCancelHook(Animator animation) {
    }

    private final void onRepeatHook(Animator animation) {
    }

    private final void onUpdateHook(Animator animation) {
    }

    private final void onIdleHook(Animator animation) {
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        switch (id) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (id) {
            case 0:
                {
                    // Android also calls onAnimationEnd after a cancel, so this cleanup runs
                    // whichever way the animation stops.
                    SystemWebViewConfigurator cfg = (SystemWebViewConfigurator) target;
                    cfg.progressAnimator.removeAllUpdateListeners();
                    // This also removes this listener itself, so a later run of the same animator
                    // starts with no listeners attached.
                    cfg.progressAnimator.removeAllListeners();
                    return;
                }
            default:
                {
                    X5WebViewConfigurator cfg2 = (X5WebViewConfigurator) target;
                    cfg2.progressAnimator.removeAllUpdateListeners();
                    cfg2.progressAnimator.removeAllListeners();
                    return;
                }
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
        switch (id) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        switch (id) {
            case 0:
                break;
            default:
                break;
        }
    }
}
