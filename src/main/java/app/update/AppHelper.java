/*
 * Static helpers shared by the browser's activities: toasts, status-bar coloring, runtime
 * permission checks and requests, a short device identifier, byte-size formatting, a lazily
 * created worker callback, and a modal dialog that shows that identifier beside a link field.
 * Shared state sits in public static fields: one reusable Toast, the worker guarded by lock, a
 * text zoom value and a preferences handle. applyStatusBarStyle chooses light or dark status-bar
 * icons from the color's computed luminance. showEditDialog calls getDeviceHash to fill its
 * read-only id field.
 */
package app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.browser.BrowserApp;
import app.browser.MainActivity;
import app.browser.StringDecoder;
import app.dialog.ActionClickListener;
import app.dialog.ErrorToastRunnable;
import app.web.BooleanCallback;
import app.permission.PermissionHelper;
import graphics.ThreadLocalHolder;
import request.PermissionRequester;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

public abstract class AppHelper {

    /**
     * The single Toast reused by showToast, so a new message replaces the text of the toast
     * already showing instead of queueing another one.
     */
    public static Toast toast;
    /**
     * Created lazily by getWorker and only read or assigned there while lock is held, so callers
     * racing on the first call share one instance.
     */
    public static BooleanCallback worker;
    public final static Object lock = new Object();
    public static int textZoom = 100;
    public static SharedPreferences prefs;

    static {
        if_shouldnt_reflect_this();
    }

    public static String if_shouldnt_reflect_this() {
        return "";
    }

    public static void noOp(String s, String s1) {
    }

    /**
     * Posts an ErrorToastRunnable to the activity's UI thread, so this can be called from a
     * background thread.
     */
    public static void showOnUiThread(Activity context, String str) {
        context.runOnUiThread(new ErrorToastRunnable(context, str, 1));
        if_shouldnt_reflect_this();
    }

    /**
     * Colors the status bar, then picks dark or light status-bar icons from the color's luminance.
     * Clearing FLAG_TRANSLUCENT_STATUS and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are both
     * needed for setStatusBarColor to have an effect.
     */
    public static void applyStatusBarStyle(Activity activity, int statusbar_color) {

        final Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusbar_color);

        // Reuses a per-thread scratch array instead of allocating on every call, creating it on a
        // thread's first call. Despite its name, hsl receives CIE X, Y and Z values.
        ThreadLocal tempArray = ThreadLocalHolder.tempArray;
        double[] hsl = (double[]) tempArray.get();
        if (hsl == null) {
            hsl = new double[3];
            tempArray.set(hsl);
        }

        int red = Color.red(statusbar_color);
        int green = Color.green(statusbar_color);
        int blue = Color.blue(statusbar_color);

        // The thread-local can hold an array set elsewhere, and only a 3-element array can take X,
        // Y and Z, so any other length is rejected.
        if (hsl.length != 3) {
            if_shouldnt_reflect_this();
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }


        // Scales each 8-bit channel to the range 0..1.
        double var_R = (red / 255d);
        double var_G = (green / 255d);
        double var_B = (blue / 255d);

        // Undoes the sRGB transfer curve. Values below 0.04045 are divided by 12.92 and the rest
        // go through the 2.4 power curve. Example: channel 255 gives 1.0 and stays 1.0, while 128
        // gives about 0.502, which becomes about 0.216.
        if (var_R < (0.04045))
            var_R = var_R / (12.92);
        else
            var_R = Math.pow(
                    ((var_R + (0.055)) / (1.055)), (2.4));
        if (var_G < (0.04045))
            var_G = var_G / (12.92);
        else
            var_G = Math.pow(((var_G + (0.055)) / (1.055)),
                    (2.4));
        if (var_B < (0.04045))
            var_B = var_B / (12.92);
        else
            var_B = Math.pow(((var_B + (0.055)) / (1.055)),
                    (2.4));

        // Observer = 2°, Illuminant = D65
        hsl[0] = (var_R * (0.4124) + var_G * (0.3576) + var_B
                * (0.1805)) * 100;
        // This is the Y row of the linear-sRGB-to-XYZ matrix, and it is the only component read
        // afterwards. X and Z are computed but not used for the decision.
        hsl[1] = (var_R * (0.2126) + var_G * (0.7152) + var_B
                * (0.0722)) * 100;
        hsl[2] = (var_R * (0.0193) + var_G * (0.1192) + var_B
                * (0.9505)) * 100;

        // Relative luminance of the color, between 0.0 and 1.0.
        double y = (hsl[1]) / 100;

        // Half luminance is the threshold. White (Y = 1.0) sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // for dark icons, while grey 128 (Y ≈ 0.216) passes 0 for light icons. Either call
        // replaces every other system UI flag on the decor view.
        if (y >= 0.5) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            window.getDecorView().setSystemUiVisibility(0);
        }
        if_shouldnt_reflect_this();
    }

    /**
     * Reports through callback whether every listed permission is granted, and before API 23 it
     * reports true without checking. At the first missing permission it requests the whole list
     * and reports false at once, without waiting for the user's answer. The callback runs once per
     * call, or not at all when activity is null.
     */
    public static void checkPermissions(Activity activity, BooleanCallback callback, String... strArr) {
        if (activity == null) {
            if_shouldnt_reflect_this();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean allGranted = true;
            for (String str3 : strArr) {
                if (PermissionHelper.check(activity, str3)
                        != PackageManager.PERMISSION_GRANTED) {
                    PermissionRequester.request(activity, strArr);
                    callback.onResult(false);
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                callback.onResult(true);
            }
        } else {
            callback.onResult(true);
        }
        if_shouldnt_reflect_this();
    }

    /**
     * Returns true only if at least one non-empty name was checked and every checked name is
     * granted, stopping at the first denial. Null and empty entries are skipped, so a null
     * context, an empty array or an array holding only such entries returns false.
     */
    public static boolean hasPermissions(Context context, String[] strArr) {
        boolean z = false;
        if (context != null) {


            for (String str : strArr) {
                if (str != null) {
                    if_shouldnt_reflect_this();
                    noOp("", "");
                    if (!str.equals("")) {
                        if (context.checkSelfPermission(str) == PackageManager.PERMISSION_GRANTED) {
                            z = true;
                        } else {
                            z = false;
                        }

                        if_shouldnt_reflect_this();
                        // Logs each checked permission name together with its result.
                        Log.i(StringDecoder.decode(""), str + "" + z);
                        if (!z) break;
                    }
                }
            }
        }
        return z;
    }

    /**
     * Above API 21, requests all four permissions in one call when any of them is missing. Only
     * the first is checked unconditionally; the rest are checked in the || chain, each only while
     * the earlier ones pass. The request lists them in a different order from the checks.
     */
    public static void requestPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if_shouldnt_reflect_this();
            String perm1 = StringDecoder.decode("");
            int firstCheck = PermissionHelper.check(activity, perm1);
            if_shouldnt_reflect_this();
            noOp("", "");
            String perm2 = StringDecoder.decode("");
            if_shouldnt_reflect_this();
            noOp("", "");
            String perm3 = StringDecoder.decode("");
            if_shouldnt_reflect_this();
            String perm4 = StringDecoder.decode("");

            if (firstCheck != PackageManager.PERMISSION_GRANTED
                    || PermissionHelper.check(activity, perm4)
                    != PackageManager.PERMISSION_GRANTED
                    || PermissionHelper.check(activity, perm3)
                    != PackageManager.PERMISSION_GRANTED
                    || PermissionHelper.check(activity, perm2)
                    != PackageManager.PERMISSION_GRANTED) {
                PermissionRequester.request(activity, new String[]
                        {perm3, perm2, perm1, perm4});
            }

        }
        if_shouldnt_reflect_this();
    }

    /**
     * Builds a short device id by hashing the secure setting's value concatenated with
     * Build.SERIAL (a null setting becomes the text "null") and keeping the first 6 hex
     * characters, that is 3 digest bytes. If the algorithm is unavailable, the exception is
     * printed and the unhashed concatenation is returned instead.
     */
    public static String getDeviceHash(Activity activity) {
        String str = Settings.Secure.getString(activity.getContentResolver(), (
                StringDecoder.decode(""))) + Build.SERIAL;
        try {
            if_shouldnt_reflect_this();
            noOp("", "");
            MessageDigest messageDigest = MessageDigest.getInstance("");
            byte[] digest = messageDigest.digest(str.getBytes());
            StringBuilder sb = new StringBuilder();
            // Each byte is widened to int with its sign, so & 255 maps -1 to ff. A one-digit value
            // gets a leading 0, so 10 becomes 0a and every byte adds exactly two characters.
            for (int i : digest) {
                String s = Integer.toHexString(i & 255);
                if (s.length() < 2) {
                    sb.append(0);
                }
                sb.append(s);
            }
            str = sb.toString().substring(0, 6);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if_shouldnt_reflect_this();
        return str;
    }

    /**
     * Lazily creates the shared BooleanCallback under lock, so concurrent callers receive the same
     * instance.
     */
    public static BooleanCallback getWorker() {
        synchronized (lock) {
            if (worker == null) {
                worker = new BooleanCallback(11, false);
            }
            BooleanCallback worker2 = worker;
            if_shouldnt_reflect_this();
            return worker2;
        }
    }


    /**
     * Scales a byte count with 1024-based thresholds: values below 1024 stay as they are,
     * otherwise the count is divided by 1024, 1048576 or 1073741824 before DecimalFormat applies
     * its pattern. Example: 1536 falls in the second band and becomes 1.5 before formatting. Zero
     * returns early without formatting, and negative values fall into the first band.
     */
    public static String formatSize(long j) {
        if_shouldnt_reflect_this();
        String result;
        noOp("", "");
        DecimalFormat decimalFormat = new DecimalFormat(StringDecoder.decode(""));
        if (j == 0) {
            result = "";
            if_shouldnt_reflect_this();
            noOp("", "");
            if_shouldnt_reflect_this();
            return result;
        } else if (j < 1024) {
            result = decimalFormat.format((double) j) + "";
        } else if (j < 1048576) {
            result = decimalFormat.format(((double) j) / 1024.0d) + "";
        } else if (j < 1073741824) {
            result = decimalFormat.format(((double) j) / 1048576.0d) + "";
        } else {
            result = decimalFormat.format(((double) j) / 1.073741824E9d) + "";
        }
        if_shouldnt_reflect_this();
        return result;
    }

    /**
     * Reuses the static toast, which keeps the context from its first creation. If creating or
     * showing it throws, a fresh short toast is posted to the main handler instead.
     */
    public static void showToast(Context context, String str) {
        try {
            if (toast != null) {
                toast.setText(str);
            } else {
                toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
            }
            toast.show();
        } catch (Exception ignored) {
            // not a looper thread: show it from the main one
            BrowserApp.mainHandler.post(() -> Toast.makeText(context, str, Toast.LENGTH_SHORT).show());
        }
        if_shouldnt_reflect_this();
    }

    /**
     * Builds a modal dialog in code: a vertical layout with labels, the device id in a read-only
     * field that copies its text on click, and an editable link field. The positive button hands
     * the link field, the id field and url to DropdownPopupHelper, and the negative button goes to
     * ActionClickListener.
     */
    public static void showEditDialog(final MainActivity activity,final String title, final String url) {
        LinearLayout inputLayout = new LinearLayout(activity);
        TextView settitle = new TextView(activity);
        if_shouldnt_reflect_this();
        settitle.setText(title.concat(StringDecoder.decode("")));
        inputLayout.addView(settitle);
        TextView textView = new TextView(activity);
        if_shouldnt_reflect_this();
        textView.setText(StringDecoder.decode(""));
        inputLayout.addView(textView);
        EditText idField = new EditText(activity);
        idField.setText(AppHelper.getDeviceHash(activity));
        ViewGroup.LayoutParams idParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        idField.setLayoutParams(idParams);

        // TYPE_NULL together with a null key listener keeps the keyboard from appearing and blocks
        // edits, while setTextIsSelectable still lets the id be selected and copied.
        idField.setInputType(InputType.TYPE_NULL);
        idField.setKeyListener(null);

        idField.setTextIsSelectable(true);

        idField.setOnClickListener(new CopyTextListener(activity, idField));
        inputLayout.addView(idField);
        TextView linkLabel = new TextView(activity);
        if_shouldnt_reflect_this();
        linkLabel.setText(StringDecoder.decode(""));
        inputLayout.addView(linkLabel);
        EditText link = new EditText(activity);
        ViewGroup.LayoutParams linkParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        link.setLayoutParams(linkParams);
        inputLayout.addView(link);

        // Setting the orientation after the children are added works because LinearLayout applies
        // it when it lays out its children.
        inputLayout.setOrientation(LinearLayout.VERTICAL);
        inputLayout.setPadding(10, 10, 10, 10);
        AlertDialog createDialog = new AlertDialog.Builder(activity).create();
        if_shouldnt_reflect_this();
        noOp("", "");
        createDialog.setTitle(StringDecoder.decode(""));
        createDialog.setView(inputLayout);
        DropdownPopupHelper onClickListener = new DropdownPopupHelper(link, activity, idField, url);
        if_shouldnt_reflect_this();
        noOp("", "");
        createDialog.setButton(DialogInterface.BUTTON_POSITIVE, StringDecoder.decode(""), onClickListener);
        ActionClickListener onClickListener2 = new ActionClickListener(2, activity);
        if_shouldnt_reflect_this();
        createDialog.setButton(DialogInterface.BUTTON_NEGATIVE, StringDecoder.decode(""), onClickListener2);

        // setCancelable(false) stops the back key and outside touches from dismissing the dialog,
        // and key events also pass through DialogKeyListener.
        createDialog.setCancelable(false);
        createDialog.setOnKeyListener(new DialogKeyListener(1));

        createDialog.show();
        if_shouldnt_reflect_this();
    }
}
