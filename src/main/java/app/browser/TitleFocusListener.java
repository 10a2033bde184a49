package app.browser;

import android.view.View;
import android.widget.EditText;

/** Selects the URL field's text when it gets the focus. */
public final class TitleFocusListener implements View.OnFocusChangeListener {
    public final MainActivity activity;

    public TitleFocusListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            ((EditText) view).selectAll();
        }
    }
}
