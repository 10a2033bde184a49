/*
 * Lets the window lay out into the display cutout on the screen's short edges.
 */
package app.window;

import android.view.WindowManager;

public final class WindowHelper {
    public static void setCutoutMode(WindowManager.LayoutParams params) {
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
