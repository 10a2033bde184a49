/*
 * Answers a JavaScript alert or confirm dialog when one of its buttons is clicked, by cancelling
 * or confirming the stored JsResult according to kind, so the page script waiting on that dialog
 * can go on.
 */
package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;

public final class X5JsResultClickListener implements DialogInterface.OnClickListener {

    public final JsResult result;
    public final int kind;

    public X5JsResultClickListener(JsResult result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Kinds 0 and 2 cancel, while 1 and every other value confirm; a null result is ignored,
        // and the index of the pressed button is not read.
        switch (kind) {
            case 0:
                // JsAlert 取消
                if (result != null) {
                    result.cancel();
                }
                break;
            case 1:
                // JsAlert 确认
                if (result != null) {
                    result.confirm();
                }
                break;
            case 2:
                // JsConfirm 取消
                if (result != null) {
                    result.cancel();
                }
                break;
            default:
                // JsConfirm 确认
                if (result != null) {
                    result.confirm();
                }
                break;
        }
    }
}
