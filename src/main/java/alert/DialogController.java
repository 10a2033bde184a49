/*
 * Holds the state that AlertDialogWrapper copies into itself in onCreate: title, icon, message,
 * custom view, a list view with its adapter and checked row, and the buttons stored by their which
 * id. It also keeps view fields and three list layout ids for callers.
 */
package alert;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertController$RecycleListView;

import app.browser.R;

public final class DialogController {

    public final AlertDialogWrapper dialog;
    public CharSequence title;
    public TextView titleView;
    public Drawable icon;
    public ImageView iconView;
    public CharSequence message;
    public TextView messageView;
    public View customView;
    public AlertController$RecycleListView listView;
    public ListAdapter adapter;
    /**
     * -1 leaves every row unchecked when the dialog is created.
     */
    public int checkedItem = -1;
    public int listLayout = R.layout.alert_select_dialog;
    public int singleChoiceLayout = R.layout.alert_select_dialog_singlechoice;
    public int multiChoiceLayout = R.layout.alert_select_dialog_multichoice;

    /**
     * Package-private and keyed by the button id. The two arrays always change together in
     * setButton.
     */
    final SparseArray<CharSequence> buttonTexts = new SparseArray<>();
    final SparseArray<DialogInterface.OnClickListener> buttonListeners = new SparseArray<>();

    public DialogController(AlertDialogWrapper dialog) {
        this.dialog = dialog;
    }

    /**
     * Calling again with the same which replaces both the text and the listener, so each id has at
     * most one button.
     */
    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        buttonTexts.put(which, text);
        buttonListeners.put(which, listener);
    }
}
