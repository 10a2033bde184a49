/*
 * An ArrayAdapter of CharSequence items that passes its layout, text view id and items straight to
 * ArrayAdapter.
 */
package alert;

import android.content.Context;
import android.widget.ArrayAdapter;

public final class ChoiceAdapter extends ArrayAdapter<CharSequence> {

    public ChoiceAdapter(Context context, int resource, int textViewResourceId, CharSequence[] objects) {
        super(context, resource, textViewResourceId, objects);
    }
}
