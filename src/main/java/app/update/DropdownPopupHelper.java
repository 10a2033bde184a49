/*
 * Implements two unrelated behaviours in one class, selected by kind. For kind 0, onClick reads a
 * typed activation code and may split off a trailing hex day count to get an expiry date. It then
 * hashes the seed input plus the salt and compares the first six hex digits with the code, storing
 * preferences and showing a result dialog. For kind 1, SpinnerWidget calls setAdapter and
 * setTitle, then showAt builds a single-choice dialog around the adapter. A row tap applies the
 * selection to the spinner, forwards it to the spinner's item listener and dismisses the dialog.
 * The fields hold different types per kind, so each path casts them to what its own constructor
 * stored.
 */
package app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertController$RecycleListView;

import app.browser.MainActivity;
import app.browser.StringDecryptor;
import app.dialog.DeviceInfo;
import alert.AlertDialogWrapper;
import alert.AlertParams;
import app.dialog2.DialogBuilder;
import app.popup.ListViewUtils;
import app.popup.MenuListAdapter;
import app.popup.PopupWindowContract;
import app.popup.SpinnerWidget;
import app.webview.CancelClickListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Serves two roles, chosen by {@link #kind}: kind 0 handles the confirm button of the
 * activation-code dialog, kind 1 is the dialog-backed dropdown popup of a {@link SpinnerWidget}.
 */
public final class DropdownPopupHelper
        implements DialogInterface.OnClickListener, PopupWindowContract {

    /**
     * Set once by whichever constructor runs; onClick branches on it, and any value other than 0
     * takes the spinner path.
     */
    public final int kind;
    // Kind 1: the spinner. Kind 0: the salt appended before hashing.
    public final Object owner;
    // Kind 1: the prompt text. Kind 0: the activity.
    public Object title;
    // Kind 1: the list adapter. Kind 0: the input that is hashed.
    public Object listAdapter;
    // Kind 1: the shown dialog. Kind 0: the activation-code input.
    public KeyEvent.Callback dialog;

    /**
     * Kind 0 constructor: the arguments land in fields named for the spinner role, as the field
     * comments record, and onClick casts them back.
     */
    public DropdownPopupHelper(EditText codeInput, MainActivity activity, EditText seedInput, String salt) {
        kind = 0;
        this.dialog = codeInput;
        this.title = activity;
        this.listAdapter = seedInput;
        this.owner = salt;
        blankText();
    }

    /**
     * Kind 1 constructor: only the spinner is stored; the adapter, title and dialog stay null
     * until setAdapter, setTitle and showAt fill them.
     */
    public DropdownPopupHelper(SpinnerWidget owner) {
        kind = 1;
        this.owner = owner;
        blankText();
    }

    /**
     * Always returns the empty string, and every call site in this class discards the result.
     */
    public static String blankText() {
        return "";
    }

    /**
     * Empty body, so every call is a no-op.
     */
    public static void traceEvent(String ctx, String detail) {
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The cast means only a MenuListAdapter is accepted; any other ListAdapter throws
        // ClassCastException.
        listAdapter = (MenuListAdapter) adapter;
        blankText();
    }

    @Override
    public void dismiss() {
        AlertDialogWrapper current = (AlertDialogWrapper) dialog;
        // The null check makes repeated calls harmless, and clearing the field makes isShowing
        // report false until showAt creates a new dialog.
        if (current != null) {
            current.dismiss();
            dialog = null;
        }
        blankText();
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        blankText();
    }

    @Override
    public void setIcon(Drawable icon) {
        // The icon is ignored and only an error-level log entry is written, which is why getIcon
        // returns null.
        blankText();
        traceEvent("", "");
        String tag = StringDecryptor.decode("");
        blankText();
        Log.e(tag, StringDecryptor.decode(""));
        blankText();
    }

    @Override
    public void setVerticalOffset(int px) {
        // The offset is discarded after logging, so getVerticalOffset returns 0 and showAt
        // receives its offsets as arguments instead.
        blankText();
        traceEvent("", "");
        String tag = StringDecryptor.decode("");
        blankText();
        Log.e(tag, StringDecryptor.decode(""));
        blankText();
    }

    @Override
    public void reportWarning(int px) {
        blankText();
        traceEvent("", "");
        String tag = StringDecryptor.decode("");
        blankText();
        traceEvent("", "");
        Log.e(tag, StringDecryptor.decode(""));
        blankText();
    }

    @Override
    public boolean isShowing() {
        // False before the first showAt and after dismiss, because the field is null then.
        Dialog current = (AlertDialogWrapper) dialog;
        return (current != null) && current.isShowing();
    }

    @Override
    public void showAt(int hOffset, int vOffset) {
        // Without an adapter there is nothing to list, so no dialog is built.
        if (listAdapter == null) {
            blankText();
            return;
        }

        SpinnerWidget spinner = (SpinnerWidget) owner;
        Context ctx = spinner.getPopupContext();
        DialogBuilder builder = new DialogBuilder(ctx);

        CharSequence text = (CharSequence) title;
        AlertParams params = (AlertParams) builder.params;
        if (text != null) {
            params.title = text;
        }

        // The spinner's current position becomes the checked item, so the dialog opens with that
        // row marked.
        final int checkedIdx = spinner.getSelectedItemPosition();
        params.adapter = (MenuListAdapter) listAdapter;
        // Registering this object routes row taps to onClick, whose kind-1 branch applies the
        // selection.
        params.itemListener = this;
        params.checkedItem = checkedIdx;
        params.singleChoice = true;

        AlertDialogWrapper created = builder.create();
        // Stored before show so that dismiss and isShowing can reach the dialog.
        dialog = created;
        AlertController$RecycleListView listView = created.controller.listView;
        ListViewUtils.setHorizontalOffset(listView, hOffset);
        ListViewUtils.setVerticalOffset(listView, vOffset);
        ((AlertDialogWrapper) dialog).show();
        blankText();
    }

    @Override
    public void reportFailure(int arg) {
        blankText();
        traceEvent("", "");
        String tag = StringDecryptor.decode("");
        blankText();
        traceEvent("", "");
        Log.e(tag, StringDecryptor.decode(""));
        blankText();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                // Trimmed, so spaces around the typed code affect neither the length test nor the
                // comparison.
                String code = ((EditText) this.dialog).getText().toString().trim();
                int length = code.length();
                Activity activity = (MainActivity) title;
                blankText();
                traceEvent("", "");
                String failMessage = StringDecryptor.decode("");
                blankText();
                String buttonText = StringDecryptor.decode("");
                blankText();
                String dialogTitle = StringDecryptor.decode("");
                String successMessage;
                // Only a code longer than six characters carries an expiry part; six or fewer
                // characters skip the date logic.
                if (length > 6) {
                    // Characters after the first six are a hex number of days, stored as a multiple of 23.
                    String daysHex = code.substring(6);
                    code = code.substring(0, 6);
                    Calendar calendar = Calendar.getInstance();
                    blankText();
                    String baseDate = StringDecryptor.decode("");
                    calendar.setTime(new Date(baseDate));
                    int days = -1;
                    try {
                        // For example, suffix "45" parses to 69 = 3 × 23, giving 3 days. Suffix
                        // "46" parses to 70, which is not a multiple of 23, and a non-hex suffix
                        // throws, so both leave days at -1.
                        int parsed = Integer.parseInt(daysHex, 16);
                        if (parsed % 23 == 0) {
                            days = parsed / 23;
                        }
                    } catch (NumberFormatException ignored) {
                    }
                    // 6 is Calendar.DAY_OF_YEAR
                    calendar.add(6, days);
                    // With days at -1 the expiry falls one day before the base date.
                    Date expiry = calendar.getTime();
                    // An expiry at or before the current moment fails here, before the hash is
                    // checked, in a dialog that cannot be cancelled.
                    if (expiry.compareTo(new Date()) <= 0) {
                        AlertDialog alert = new AlertDialog.Builder(activity).create();
                        alert.setMessage(failMessage);
                        alert.setTitle(dialogTitle);
                        alert.setCancelable(false);
                        alert.setButton(-2, buttonText, new CancelClickListener(2));
                        alert.show();
                        blankText();
                        return;
                    }
                    // The expiry is saved as Date.toString text before the hash check runs, so it
                    // is stored even if the code later fails to match.
                    String expiryText = expiry.toString();
                    int mode = DeviceInfo.mode;
                    SharedPreferences.Editor editor = activity.getPreferences(0).edit();
                    blankText();
                    editor.putString(StringDecryptor.decode(""), expiryText);
                    editor.commit();
                    blankText();
                    traceEvent("", "");
                    String prefix = StringDecryptor.decode("");
                    StringBuilder builder = new StringBuilder(prefix);
                    blankText();
                    String pattern = StringDecryptor.decode("");
                    // The success message is a decoded prefix, the expiry formatted with a decoded
                    // pattern, and a decoded suffix.
                    StringBuilder withDate = builder.append(new SimpleDateFormat(pattern).format(expiry));
                    blankText();
                    successMessage = withDate.append(StringDecryptor.decode("")).toString();
                } else {
                    blankText();
                    traceEvent("", "");
                    successMessage = StringDecryptor.decode("");
                }
                // Unlike the code, the seed text is not trimmed before hashing.
                String seed = ((EditText) listAdapter).getText().toString();
                String salt = (String) owner;
                String expected;
                try {
                    String input = seed + salt;
                    blankText();
                    traceEvent("", "");
                    MessageDigest digest = MessageDigest.getInstance("");
                    digest.update(input.getBytes());
                    byte[] bytes = digest.digest();
                    StringBuilder hex = new StringBuilder();
                    // Each byte is masked to 0..255 and offset by 256 so its radix-16 string
                    // always has three digits, and dropping the first keeps two. For example, byte
                    // 0x0a gives 266 = "10a", then "0a", keeping the leading zero.
                    for (int j = 0; j < bytes.length; j++) {
                        hex.append(Integer.toString((bytes[j] & 0xff) + 256, 16).substring(1));
                    }
                    // Only the first six hex digits, the first three digest bytes, are compared
                    // with the code.
                    expected = hex.toString().substring(0, 6);
                } catch (NoSuchAlgorithmException e1) {
                    e1.printStackTrace();
                    expected = null;
                }
                // On a match, one preference is set to an empty string and another to the device
                // hash, each committed synchronously before the success dialog appears. Expired,
                // matched and mismatched outcomes pass codes 2, 3 and 4 to CancelClickListener.
                if (expected.equals(code)) {
                    int mode = DeviceInfo.mode;
                    SharedPreferences.Editor editor = activity.getPreferences(0).edit();
                    blankText();
                    traceEvent("", "");
                    String key = StringDecryptor.decode("");
                    blankText();
                    editor.putString(key, "");
                    editor.commit();
                    String deviceCode = AppHelper.getDeviceHash(activity);
                    SharedPreferences.Editor editor2 = activity.getPreferences(0).edit();
                    blankText();
                    traceEvent("", "");
                    editor2.putString(StringDecryptor.decode(""), deviceCode);
                    editor2.commit();
                    AlertDialog alert = new AlertDialog.Builder(activity).create();
                    alert.setMessage(successMessage);
                    alert.setTitle(dialogTitle);
                    alert.setCancelable(false);
                    alert.setButton(-2, buttonText, new CancelClickListener(3));
                    alert.show();
                } else {
                    AlertDialog alert = new AlertDialog.Builder(activity).create();
                    alert.setMessage(failMessage);
                    alert.setTitle(dialogTitle);
                    alert.setCancelable(false);
                    alert.setButton(-2, buttonText, new CancelClickListener(4));
                    alert.show();
                }
                blankText();
                return;
            }
            default: {
                // The selection is applied first. The item click is forwarded only when a listener
                // is registered, using the adapter's id for that row, and the dialog closes last.
                SpinnerWidget spinner = (SpinnerWidget) owner;
                spinner.setSelection(which);
                if (spinner.getOnItemClickListener() != null) {
                    spinner.performItemClick(null, which, ((MenuListAdapter) listAdapter).getItemId(which));
                }
                dismiss();
                blankText();
                return;
            }
        }
    }

    @Override
    public int getHorizontalOffset() {
        return 0;
    }

    @Override
    public Drawable getIcon() {
        blankText();
        return null;
    }

    @Override
    public int getVerticalOffset() {
        return 0;
    }

    @Override
    public CharSequence getTitle() {
        // Returns whatever setTitle last stored, or null if it was never called.
        CharSequence value = (CharSequence) title;
        blankText();
        return value;
    }
}
