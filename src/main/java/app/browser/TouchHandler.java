/*
 * Click handler that hides MainActivity's web container and then loads the home page. It does
 * nothing when AppConfig.locked is set and force is false. Both mode values take the same path.
 */
package app.browser;

import android.view.View;

import app.config.AppConfig;

public final class TouchHandler implements View.OnClickListener {

    public final int mode;
    /**
     * Lets a click get past the lock; without it, a locked app ignores the click.
     */
    public final boolean force;

    public final MainActivity webHolder;

    public TouchHandler(MainActivity mainActivity, boolean force, int mode) {
        this.mode = mode;
        this.webHolder = mainActivity;

        this.force = force;
        emptyString();
    }
    public static void noOp(String ignored, String also) {}
    public static String emptyString() { return ""; }
    @Override
    public final void onClick(View view) {
        switch(mode) {
            case 0: {
                // hide the web container unless locked and not forced
                if(!AppConfig.locked || force) {
                    MainActivity main = webHolder;
                    main.webContainer.setVisibility(View.GONE);
                    main.loadHomePage();
                }
                emptyString();
                return;
            }
            default: {
                // Same as mode 0: locked true with force false ignores the click, while locked
                // false or force true hides the container and loads home.
                if(!AppConfig.locked || force) {
                    MainActivity main = webHolder;
                    main.webContainer.setVisibility(View.GONE);
                    main.loadHomePage();
                }
                emptyString();
                return;
            }
        }
    }
}
