/*
 * A touch listener that never consumes touch events: onTouch returns false for every value of
 * field, so the view's own touch handling still runs.
 */
package app.update;

import android.view.MotionEvent;
import android.view.View;

public final class PassThroughTouchListener implements View.OnTouchListener {
    public final int field;

    public PassThroughTouchListener(int i) {
        this.field = i;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        boolean returndefault;
        switch (field) {
            case 0:
                returndefault = false;
                break;
            case 1:
            default:
                returndefault = false;
        }
        return returndefault;
    }
}
