/*
 * Holds the inputs for one alert dialog as plain public fields that callers set directly: texts,
 * icon, custom view, two buttons, a list given as items or an adapter with its choice mode, and
 * listeners.
 */
package alert;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

public final class AlertParams {

    public final Context context;
    public final LayoutInflater inflater;
    public CharSequence title;
    public Drawable icon;
    public View customView;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public CharSequence[] items;
    public ListAdapter adapter;
    public boolean singleChoice;
    /**
     * -1 means no item starts checked.
     */
    public int checkedItem = -1;
    public DialogInterface.OnClickListener itemListener;
    public DialogInterface.OnCancelListener cancelListener;
    public DialogInterface.OnKeyListener keyListener;

    public AlertParams(Context context) {
        this.context = context;
        // The inflater is taken once from the same context the params were made with.
        this.inflater = LayoutInflater.from(context);
    }
}
