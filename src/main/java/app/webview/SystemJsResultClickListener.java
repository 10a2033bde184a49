/*
 * Dialog button listener that settles a JavaScript alert or confirm result; the kind chosen at
 * construction decides whether a click cancels or confirms.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class SystemJsResultClickListener implements DialogInterface.OnClickListener {

    // 0 and 2 cancel the result; 1 and any other value confirm it
    public final int kind;
    public final JsResult result;

    /**
     * The alert dialogs use kinds 1 and 0 and the confirm dialogs use 3 and 2, which gives the
     * same confirm/cancel split for both.
     */
    public SystemJsResultClickListener(JsResult result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    /**
     * The which argument is ignored, so the listener acts the same on any button it is attached
     * to. A null result makes the click a no-op.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                JsResult jsResult = this.result;
                if (jsResult != null) {
                    jsResult.cancel();
                    return;
                }
                return;
            }
            case 1: {
                JsResult jsResult = this.result;
                if (jsResult != null) {
                    jsResult.confirm();
                    return;
                }
                return;
            }
            case 2: {
                JsResult jsResult = this.result;
                if (jsResult != null) {
                    jsResult.cancel();
                    return;
                }
                return;
            }
            default: {
                JsResult jsResult = this.result;
                if (jsResult != null) {
                    jsResult.confirm();
                    return;
                }
                return;
            }
        }
    }
}
