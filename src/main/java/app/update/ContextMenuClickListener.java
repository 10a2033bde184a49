package app.update;

import android.content.DialogInterface;

import com.tencent.smtt.sdk.WebView;

/** The X5 long-press menu's choice: save, copy or share the image through ImageSaveTask; cancel only closes. */
public final class ContextMenuClickListener implements DialogInterface.OnClickListener {
    public final TbsWebLongClickListener listener;
    public final WebView.HitTestResult result;

    public ContextMenuClickListener(TbsWebLongClickListener listener, WebView.HitTestResult result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which < 3) {
            new Thread(new ImageSaveTask(result.getExtra(), listener.activity, which, 1)).start();
        }
        dialog.cancel();
    }
}
