/*
 * A dialog whose caller fills the public fields (title, message, button texts and listeners, size)
 * before showing it. The first time it is shown, onCreate inflates a layout and copies those
 * fields into its text views. It also wires the cancel and ok text views to DialogButtonListener,
 * which calls the matching listener and then dismisses. show() does nothing over a finishing or
 * destroyed activity, and dismiss() swallows exceptions, so the fields must be set before the
 * first show().
 */
package app.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import app.webview.CancelClickListener;

public final class DialogBuilderWrapper extends Dialog {
    public DialogInterface.OnClickListener positiveListener;
    public String positiveText;
    public DialogInterface.OnClickListener negativeListener;
    public String negativeText;
    public Activity activity;
    public int height;
    public String message;
    public int width;
    public String title;

    /**
     * Starts from the defaults width 0 and height 300, then replaces them with the dialog_width
     * dimension and WRAP_CONTENT and applies both to the window. Back press and outside touches
     * cannot cancel the dialog. If a step throws, an error dialog shows the message, and fields
     * assigned before the failure keep their values.
     */
    public DialogBuilderWrapper(Activity activity) {
        super(activity, R.style.DialogTheme);
        this.width = 0;
        this.height = 300;
        this.title = null;
        this.message = null;
        this.positiveText = null;
        this.negativeText = null;
        this.positiveListener = null;
        this.negativeListener = null;
        try {
            this.activity = activity;
            activity.getResources();
            this.width = activity.getResources().getDimensionPixelSize(R.dimen.dialog_width);
            this.height = WindowManager.LayoutParams.WRAP_CONTENT;
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = this.width;
            params.height = this.height;
            getWindow().setAttributes(params);
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        } catch (Exception e) {
            showErrorDialog(activity, e.getLocalizedMessage());
        }

        emptyString();
    }

    /**
     * Leaves every field at its Java default and activity null, so the caller must assign them
     * before show(); ResolveRunnable does this inline.
     */
    public DialogBuilderWrapper(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public final void dismiss() {
        // Any exception from the framework dismiss is swallowed, so DialogButtonListener can call
        // dismiss without handling of its own.
        try {
            super.dismiss();
        } catch (Exception ignored) {
        }
        emptyString();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // activity is the inflation context, so it must be set by this point.
        View view = View.inflate(activity, R.layout.dialog_builder_wrapper, null);
        TextView cancelTextView = (TextView)view.findViewById(R.id.dialog_cancel_text);
        TextView senderTextView = (TextView)view.findViewById(R.id.dialog_title_text);
        TextView descTextView = (TextView)view.findViewById(R.id.dialog_ok_text);
        TextView progressTextView = (TextView)view.findViewById(R.id.dialog_message_text);
        // The message is parsed as HTML, so markup inside it is rendered rather than shown
        // literally.
        progressTextView.setText(Html.fromHtml(this.message));
        senderTextView.setText(this.title);
        // Listener mode 0 drives the negative (cancel) text view and mode 1 the positive (ok) one.
        cancelTextView.setOnClickListener(new DialogButtonListener(this, 0));
        descTextView.setOnClickListener(new DialogButtonListener(this, 1));
        cancelTextView.setText(this.negativeText);
        descTextView.setText(this.positiveText);
        // The content size comes from the fields, for example dialog_width pixels by WRAP_CONTENT
        // after the first constructor.
        addContentView(view, new ViewGroup.LayoutParams(this.width, this.height));
        emptyString();
    }

    @Override
    public final void show() {
        // never show over a finishing or destroyed activity
        Activity activity = this.activity;
        // With a null activity both checks are skipped and the dialog is shown.
        if (activity != null) {
            if (activity.isFinishing()) {
                emptyString();
                return;
            }
            if (activity.isDestroyed()) {
                emptyString();
                return;
            }
        }

        super.show();
        emptyString();
    }

    /**
     * Builds a one-button alert that carries the given error text; a null activity returns without
     * showing anything.
     */
    public static void showErrorDialog(Activity activity, String message) {
        if(activity == null) {
            emptyString();
            return;
        }
        Dialog dialog = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.dialog_title)).setMessage(message).setIcon(R.drawable.ic_dialog_error).setPositiveButton(activity.getString(R.string.dialog_button_confirm), new CancelClickListener(9)).create();
        // The window gets the system-alert type, and unlike the wrapper dialog this alert closes
        // on an outside touch.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        emptyString();
    }
    public static void noOp(String ignored, String also) {}
    public static String emptyString() { return ""; }
}
