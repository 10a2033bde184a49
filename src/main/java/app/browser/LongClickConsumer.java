/*
 * Consumes long clicks by returning true for every kind, so the view's default long-press handling
 * does not run; kind does not change the outcome.
 */
package app.browser;

import android.view.View;

public final class LongClickConsumer implements View.OnLongClickListener {
    public final int kind;

    public LongClickConsumer(int kind) {
        this.kind = kind;
        emptyString();
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.kind) {
            case 0:
                return true;
            default:
                return true;
        }
    }

    public static String emptyString() {
        return "";
    }

    public static void noOpLog(String unused, String value) {
    }
}
