/*
 * Copies the current contents of an EditText to the system clipboard when a view is clicked, then
 * confirms with a short toast on the hosting MainActivity.
 */
package app.update;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.browser.MainActivity;
import app.browser.StringDecoder;

public final class CopyTextListener implements View.OnClickListener {

    public final MainActivity host;
    public final EditText textField;

    public CopyTextListener(MainActivity host, EditText textField) {
        this.host = host;
        this.textField = textField;
    }

    @Override
    public final void onClick(View v) {
        final Activity context = host;
        // The service name is decoded at runtime and the result is cast to ClipboardManager, so
        // the decoded name must resolve to the clipboard service.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(StringDecoder.decode(""));
        final EditText editText = textField;
        CharSequence text = editText.getText();
        // The same field text serves as both the clip's label and its content.
        ClipData clip = ClipData.newPlainText(text, editText.getText());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
    }
}
