/*
 * Forwards a tap on a list row to the params' item listener, passing the dialog and the row
 * position. It then closes the dialog unless the list is single-choice, where the dialog stays
 * open so the choice can change.
 */
package alert;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickListener implements AdapterView.OnItemClickListener {

    public final AlertParams params;
    public final DialogController controller;

    public ItemClickListener(AlertParams params, DialogController controller) {
        this.params = params;
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // itemListener must be set before a row is tapped. Otherwise this line throws
        // NullPointerException.
        params.itemListener.onClick(controller.dialog, position);
        if (!params.singleChoice) {
            controller.dialog.dismiss();
        }
    }
}
