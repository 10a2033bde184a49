/*
 * Builds a platform AlertDialog from values held in a DialogController. The constructor picks the
 * theme and creates the controller. onCreate then copies the controller's title, icon, message,
 * custom view, buttons and list into the dialog, and only after that lets the platform build its
 * layout. The copy happens once, so callers must fill the controller before the dialog is first
 * shown.
 */
package alert;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;

public class AlertDialogWrapper extends AlertDialog {

    /**
     * Created in the constructor and read only in onCreate, so values set on it after the dialog
     * is first created are not applied.
     */
    public final DialogController controller;

    public AlertDialogWrapper(Context context, int theme) {
        super(context, resolveTheme(context, theme));
        this.controller = new DialogController(this);
    }

    public static int resolveTheme(Context context, int resId) {
        // Values at or above this bound are used as the theme id. Smaller ones, such as 0, fall
        // back to the context theme's alertDialogTheme attribute.
        if (resId >= 0x01000000) {
            return resId;
        }
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.alertDialogTheme, value, true);
        return value.resourceId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DialogController c = controller;
        setTitle(c.title);
        if (c.icon != null) {
            setIcon(c.icon);
        }
        setMessage(c.message);
        if (c.customView != null) {
            setView(c.customView);
        }
        // Each stored button id ("which") gets its text and the listener stored under the same id.
        for (int i = 0; i < c.buttonTexts.size(); i++) {
            int which = c.buttonTexts.keyAt(i);
            setButton(which, c.buttonTexts.valueAt(i), c.buttonListeners.get(which));
        }
        if (c.listView != null) {
            c.listView.setAdapter(c.adapter);
            // -1 means no checked row. A value of 2 checks the third row and scrolls it into view.
            if (c.checkedItem > -1) {
                c.listView.setItemChecked(c.checkedItem, true);
                c.listView.setSelection(c.checkedItem);
            }
            setView(c.listView);
        }
        // Called last because AlertDialog builds its content here from the values set above.
        super.onCreate(savedInstanceState);
    }
}
