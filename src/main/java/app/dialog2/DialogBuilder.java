/*
 * Turns the AlertParams held in params into an AlertDialogWrapper by copying title, icon, message,
 * buttons, list and listeners onto the dialog's controller. Only the Context constructor stores
 * AlertParams; the other constructors store arrays of items or objects in the same field. create
 * casts params to AlertParams, so it can only build a dialog from a builder made with a Context.
 */
package app.dialog2;

import alert.AlertDialogWrapper;
import alert.AlertParams;
import alert.ChoiceAdapter;
import alert.DialogController;
import alert.ItemClickListener;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertController$RecycleListView;

import items.Item;

public final class DialogBuilder {
    /**
     * Holds AlertParams or an object array, depending on which constructor ran.
     */
    public final Object params;
    public final int themeResId;

    public DialogBuilder(Context context) {
        // The theme is resolved from 0 to get resId, and resId is resolved again to wrap the
        // context; the dialog itself is created with resId.
        int resId = AlertDialogWrapper.resolveTheme(context, 0);
        Context themeContext = new ContextThemeWrapper(context, AlertDialogWrapper.resolveTheme(context, resId));
        this.params = new AlertParams(themeContext);
        this.themeResId = resId;
        emptyString();
    }

    public DialogBuilder(Item first, Item second) {
        this.themeResId = 62;
        this.params = new Item[]{first, second};
        emptyString();
    }

    public DialogBuilder(int themeResId, Item item) {
        this.themeResId = themeResId;
        this.params = new Item[]{item};
        emptyString();
    }

    public DialogBuilder(int themeResId, Object[] values) {
        this.themeResId = themeResId;
        this.params = values;
        emptyString();
    }

    public final AlertDialogWrapper create() {
        AlertParams alertParams = (AlertParams) this.params;
        AlertDialogWrapper dialog = new AlertDialogWrapper(alertParams.context, this.themeResId);
        DialogController controller = dialog.controller;
        // A custom view takes the place of the title and the icon, which are then skipped, but the
        // message, buttons and list are still applied.
        if (alertParams.customView != null) {
            controller.customView = alertParams.customView;
        } else {
            if (alertParams.title != null) {
                controller.title = alertParams.title;
                // Each value is stored on the controller and copied to its view only if that view
                // already exists.
                if (controller.titleView != null) {
                    controller.titleView.setText(alertParams.title);
                }
            }
            if (alertParams.icon != null) {
                controller.icon = alertParams.icon;
                if (controller.iconView != null) {
                    controller.iconView.setVisibility(View.VISIBLE);
                    controller.iconView.setImageDrawable(alertParams.icon);
                }
            }
        }
        if (alertParams.message != null) {
            controller.message = alertParams.message;
            if (controller.messageView != null) {
                controller.messageView.setText(alertParams.message);
            }
        }
        if (alertParams.positiveText != null) {
            controller.setButton(DialogInterface.BUTTON_POSITIVE, alertParams.positiveText, alertParams.positiveListener);
        }
        if (alertParams.negativeText != null) {
            controller.setButton(DialogInterface.BUTTON_NEGATIVE, alertParams.negativeText, alertParams.negativeListener);
        }
        // A list is built when items or an adapter is given; a supplied adapter wins, otherwise a
        // ChoiceAdapter wraps the items with the single- or multi-choice row layout and
        // android.R.id.text1 as the text view.
        if (!(alertParams.items == null && alertParams.adapter == null)) {
            AlertController$RecycleListView listView = (AlertController$RecycleListView) alertParams.inflater.inflate(controller.listLayout, null);
            int resourceId = alertParams.singleChoice ? controller.singleChoiceLayout : controller.multiChoiceLayout;
            Object adapter = alertParams.adapter;
            if (adapter == null) {
                adapter = new ChoiceAdapter(alertParams.context, resourceId, android.R.id.text1, alertParams.items);
            }
            controller.adapter = (ListAdapter) adapter;
            controller.checkedItem = alertParams.checkedItem;
            if (alertParams.itemListener != null) {
                listView.setOnItemClickListener(new ItemClickListener(alertParams, controller));
            }
            // Only single choice sets a choice mode on the list; multi-choice keeps the list's
            // default mode.
            if (alertParams.singleChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }
            controller.listView = listView;
        }
        // The dialog is always cancelable, including by touching outside it; the dismiss listener
        // is cleared, and a key listener is set only when one was given.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(alertParams.cancelListener);
        dialog.setOnDismissListener(null);
        if (alertParams.keyListener != null) {
            dialog.setOnKeyListener(alertParams.keyListener);
        }
        emptyString();
        return dialog;
    }

    public static String emptyString() {
        return "";
    }

    public static void noOpLog(String unused, String value) {
    }
}
