/*
 * Mirrors each animation frame's value into a configurator's progress bar and its progressValue
 * field, keeping the two equal. An id of 0 treats the target as a SystemWebViewConfigurator, and
 * any other id treats it as an X5WebViewConfigurator.
 */
package app.webview;

import android.animation.ValueAnimator;

public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int id;
    public final Object target;

    public ProgressUpdateListener(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (id) {
            case 0:
                {
                    // The animator must produce Integer values, as ValueAnimator.ofInt does; float
                    // values would fail this cast.
                    int p = (Integer) animation.getAnimatedValue();
                    SystemWebViewConfigurator cfg = (SystemWebViewConfigurator) target;
                    cfg.progressBar.setProgress(p);
                    cfg.progressValue = p;
                    return;
                }
            default:
                {
                    int p2 = (Integer) animation.getAnimatedValue();
                    X5WebViewConfigurator cfg2 = (X5WebViewConfigurator) target;
                    cfg2.progressBar.setProgress(p2);
                    cfg2.progressValue = p2;
                    return;
                }
        }
    }
}
