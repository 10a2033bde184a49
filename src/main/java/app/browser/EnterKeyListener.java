/*
 * Handles Enter in the URL field. It consumes both the down and the up event so the field does not
 * act on either, and loads the field's text only on the up event, so one press loads once.
 */
package app.browser;

import android.view.KeyEvent;
import android.view.View;

/** Enter in the URL field loads its text. */
public final class EnterKeyListener implements View.OnKeyListener {
    public final MainActivity activity;

    public EnterKeyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_ENTER) {
            // Other keys return false so the field handles them as usual.
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            activity.loadUrl(activity.urlEditText.getText().toString());
        }
        return true;
    }
}
