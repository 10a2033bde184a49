/*
 * A Spinner that shows its choices in a DropdownPopupHelper instead of its own popup. Adapter and
 * prompt changes are copied into the helper, a click opens the helper at offset 0,0, and detaching
 * from the window dismisses it.
 */
package app.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import app.update.DropdownPopupHelper;

public class SpinnerWidget extends Spinner {

    public final DropdownPopupHelper popup = new DropdownPopupHelper(this);

    public SpinnerWidget(Context context) {
        super(context);
        init();
    }

    public SpinnerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // The super constructor may set entries and prompt before popup exists.
    private void init() {
        if (getAdapter() != null) {
            popup.setAdapter(new MenuListAdapter(getAdapter()));
        }
        popup.setTitle(getPrompt());
    }

    public Context getPopupContext() {
        return getContext();
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter);
        // Field initialisers run only after the Spinner constructor returns, so popup is still
        // null if this runs from inside it.
        if (popup != null) {
            popup.setAdapter(new MenuListAdapter(adapter));
        }
    }

    @Override
    public void setPrompt(CharSequence prompt) {
        super.setPrompt(prompt);
        if (popup != null) {
            popup.setTitle(prompt);
        }
    }

    @Override
    public boolean performClick() {
        // A click while the popup is open does nothing. Returning true marks the click as handled.
        if (!popup.isShowing()) {
            popup.showAt(0, 0);
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismissing here keeps the popup from staying open after the view leaves its window.
        super.onDetachedFromWindow();
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }
}
