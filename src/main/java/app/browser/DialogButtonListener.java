/*
 * Click handler for the two button text views of DialogBuilderWrapper. Depending on mode, it
 * forwards the click to the dialog's negative or positive listener, passing the dialog itself, and
 * then dismisses the dialog.
 */
package app.browser;

import android.content.DialogInterface;
import android.view.View;

/** Mode 0 handles the negative button, other modes the positive one. */
public final class DialogButtonListener
implements View.OnClickListener {
    public final int mode;
    public final DialogBuilderWrapper dialog;

    public DialogButtonListener(DialogBuilderWrapper dialogBuilderWrapper, int mode) {
        this.mode = mode;
        this.dialog = dialogBuilderWrapper;
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static void noOp(String string, String string2) {
    }

    @Override
    public final void onClick(View view) {
        // Case 0 returns early; every other mode falls through the empty default to the positive
        // path after the switch.
        switch(this.mode) {
            case 0: {
                DialogBuilderWrapper dialogBuilderWrapper = this.dialog;
                // The listener runs before dismiss, and any exception is swallowed; if the
                // listener throws, dismiss is skipped and the dialog stays open.
                try{
                    DialogInterface.OnClickListener listener = dialogBuilderWrapper.negativeListener;
                    if (listener != null) {
                        listener.onClick(dialogBuilderWrapper, 0);
                    }

                    dialogBuilderWrapper.dismiss();
                }catch (Exception ignored){
                }
                DialogButtonListener.emptyString();
                return;
            }
            default: {
            }
        }
        DialogBuilderWrapper dialogBuilderWrapper = this.dialog;
        try {
            DialogInterface.OnClickListener listener = dialogBuilderWrapper.positiveListener;
            // A null positive listener still leads to dismiss, so the button always closes the
            // dialog unless the listener throws.
            if (listener != null) {
                listener.onClick(dialogBuilderWrapper, 0);
            }
            dialogBuilderWrapper.dismiss();
        }
        catch (Exception ignored) {
        }
        DialogButtonListener.emptyString();
    }
}
