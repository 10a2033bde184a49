/*
 * Runs one of two jobs, chosen by the constructor. Mode 0 needs storage permission and turns a URL
 * into a short display name. It takes a cached name if one exists; otherwise it cuts the
 * lowercased URL after the first matching token, trying a decoded marker, then prefixes, then
 * suffixes, and caps the result at 30 and then 40 characters. It then shows a DialogBuilderWrapper
 * that asks to confirm the download. Mode 1 runs a TaskCallable and posts its result with a
 * ResultCallback to a Handler.
 */
package app.browser;

import android.app.Activity;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import java.security.MessageDigest;
import java.util.HashMap;
import tasks.ResultCallback;
import tasks.TaskCallable;
import app.update.ToastHelper;
import app.web.ActionRunnable;
import app.webview.CancelClickListener;

/**
 * Mode 0 shows a confirmation dialog with a shortened file name for a download;
 * any other mode runs a callable and posts its result to a handler.
 */
public final class ResolveRunnable implements Runnable {
    /**
     * Set only by the constructor: 0 from the three-argument form, 1 from the no-argument form.
     */
    public final int mode;
    /**
     * In mode 0 this is the MainActivity; otherwise it is the Handler that receives the result.
     */
    public Object target;
    /**
     * In mode 0 this is the Activity that hosts the dialog; otherwise it is the TaskCallable to
     * run.
     */
    public Object data;
    /**
     * In mode 0 this is the URL to name; otherwise it is the ResultCallback.
     */
    public Object extra;

    /**
     * Leaves target, data and extra null; they must be assigned before run. A null data only
     * yields a null result, but a null target makes the final post throw.
     */
    public ResolveRunnable() {
        this.mode = 1;
        emptyString();
    }

    public ResolveRunnable(MainActivity mainActivity, Activity activity, String candidate) {
        this.mode = 0;
        this.target = mainActivity;
        this.data = activity;
        this.extra = candidate;
        emptyString();
    }
    public static void noOp(String ignored, String also) {}
    public static String emptyString() { return ""; }
    @Override
    public final void run() {
        switch(mode) {
            case 0: {
                MainActivity mainActivity = (MainActivity)target;
                // Without storage permission the run ends and no dialog is shown.
                if (mainActivity.checkStoragePermission()) {
                    String candidate = (String)extra;
                    emptyString();
                    String cutStr = StringDecoder.decode("");
                    emptyString();
                    // The labelled block lets a cache hit or an early failure skip to the length
                    // cap with candidate either replaced by the cached name or left unchanged.
                    resolve: {
                        String fileName;
                        String summary;
                        boolean contains;
                        try {
                            HashMap cacheMap = ToastHelper.cache;
                            // A cached entry for this URL wins: its value becomes the displayed
                            // name and all derivation is skipped.
                            if (cacheMap != null && cacheMap.containsKey(candidate)) {
                                candidate = (String) ToastHelper.cache.get(candidate);
                                break resolve;
                            }
                            // fileName starts as a tail of the URL and stays the result when no
                            // token below matches.
                            fileName = candidate.substring(candidate.lastIndexOf(""));
                            byte[] bytes = candidate.getBytes();
                            char[] HEX = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
                            summary = null;
                            try {
                                emptyString();
                                ResolveRunnable.noOp("", "");
                                // If hashing throws, summary stays null and the derivation goes on
                                // without it.
                                MessageDigest gen = MessageDigest.getInstance("");
                                gen.update(bytes);
                                byte[] digest = gen.digest();
                                int l = digest.length;
                                char[] sum = new char[l * 2];
                                int p = 0;
                                // Each digest byte becomes two lowercase hex characters, high
                                // nibble first. For example, 0xA7 gives "a7". A negative byte such
                                // as 0xFF is sign-extended, but the 0xF mask still yields 15 and
                                // 15, so it gives "ff".
                                for (int x = 0; x < l; ++x) {
                                    byte c = digest[x];
                                    sum[p++] = HEX[c >>> 4 & 0xF];
                                    sum[p++] = HEX[c & 0xF];
                                }
                                summary = new String(sum);
                            }
                            catch (Exception ignored) {
                            }
                            // An exception anywhere above leaves the block at once with candidate
                            // unchanged.
                            contains = candidate.toLowerCase().contains(cutStr);
                        }
                        catch (Exception ignored) {
                            break resolve;
                        }
                        emptyString();
                        emptyString();
                        try {
                            boolean matched;
                            // The searches run in priority order: the decoded marker, then
                            // ToastHelper.prefixes, then ToastHelper.suffixes. The first token
                            // found in the lowercased URL wins and later searches are skipped.
                            if (contains) {
                                String lower = candidate.toLowerCase();
                                // The lowercased URL is cut right after the first occurrence of
                                // the token, so any query text after it is dropped. If the cut
                                // name fails the contains test, it becomes the digest hex followed
                                // by the token.
                                fileName = (lower.substring(0, lower.indexOf(cutStr)) + cutStr).substring(candidate.lastIndexOf(""));
                                if (fileName.contains("") || fileName.contains("")) {
                                    fileName = summary + cutStr;
                                }
                                matched = true;
                            } else {
                                matched = false;
                            }
                            if (!matched) {
                                // Reads exactly five entries, so prefixes must hold at least five.
                                for (int i = 0; i < 5; ++i) {
                                    String lower = candidate.toLowerCase();
                                    String prefix = ToastHelper.prefixes[i];
                                    if (!lower.contains(prefix)) continue;
                                    fileName = (lower.substring(0, lower.indexOf(prefix)) + prefix).substring(candidate.lastIndexOf(""));
                                    if (fileName.contains("") || fileName.contains("")) {
                                        fileName = summary + prefix;
                                    }
                                    matched = true;
                                    break;
                                }
                            }
                            if (!matched) {
                                // Reads exactly eighteen entries. A hit here does not set matched,
                                // and with no hit fileName keeps the URL tail taken earlier.
                                for (int i = 0; i < 18; ++i) {
                                    String lower = candidate.toLowerCase();
                                    String suffix = ToastHelper.suffixes[i];
                                    if (!lower.contains(suffix)) continue;
                                    String trimmed = (lower.substring(0, lower.indexOf(suffix)) + suffix).substring(candidate.lastIndexOf(""));
                                    fileName = trimmed.contains("") || trimmed.contains("") ? summary + suffix : trimmed;
                                    break;
                                }
                            }
                            // keep at most the last 30 characters
                            String ext = fileName.length() > 30 ? fileName.substring(fileName.length() - 30) : fileName;
                            emptyString();
                            noOp("", "");
                            // An exception anywhere in this try leaves candidate as the full URL.
                            candidate = ext.replace("", "");
                        }
                        catch (Exception ignored) {
                        }
                    }
                    // This second cap applies on every path, including cached names and unchanged
                    // URLs; for example, a 100-character URL keeps its last 40 characters after
                    // the prefix.
                    if (candidate.length() > 40) {
                        emptyString();
                        candidate = "" + candidate.substring(candidate.length() - 40);
                    }
                    Activity activity = (Activity)data;
                    // Repeats the setup of the one-argument DialogBuilderWrapper constructor
                    // inline, but first makes the dialog cancelable and cancelable by outside
                    // touch.
                    DialogBuilderWrapper dialog = new DialogBuilderWrapper(activity, R.style.DialogTheme);
                    dialog.width = 0;
                    dialog.height = 300;
                    dialog.title = null;
                    dialog.message = null;
                    dialog.positiveText = null;
                    dialog.negativeText = null;
                    dialog.positiveListener = null;
                    dialog.negativeListener = null;
                    try {
                        dialog.activity = activity;
                        activity.getResources();
                        Window window = dialog.getWindow();
                        int width = dialog.width = activity.getResources().getDimensionPixelSize(R.dimen.dialog_width);
                        dialog.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        attributes.width = width;
                        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        window.setAttributes(attributes);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                    } catch (Exception e) {
                        DialogBuilderWrapper.showErrorDialog(activity, e.getLocalizedMessage());
                    }
                    dialog.title = mainActivity.getString(R.string.download_title);
                    // Leaves the dialog non-cancelable, overriding the setCancelable(true) above.
                    dialog.setCancelable(false);
                    // The shortened name is formatted into download_message, which the dialog
                    // renders as HTML.
                    dialog.message = String.format(activity.getString(R.string.download_message), candidate);
                    String positiveText = activity.getString(R.string.dialog_button_confirm);
                    // Confirm runs DialogActionListener mode 4 with this runnable; cancel runs
                    // CancelClickListener mode 8.
                    DialogActionListener positiveListener = new DialogActionListener(4, this);
                    dialog.positiveText = positiveText;
                    dialog.positiveListener = positiveListener;
                    String negativeText = activity.getString(R.string.dialog_button_cancel);
                    CancelClickListener negativeListener = new CancelClickListener(8);
                    dialog.negativeText = negativeText;
                    dialog.negativeListener = negativeListener;
                    dialog.show();
                }
                emptyString();
                return;
            }
            default: {
                Object callResult = null;
                // An exception from call() is swallowed, and a null result is posted instead.
                try { callResult = ((TaskCallable)data).call(); } catch (Exception ignored) { }
                // The callable runs on whatever thread runs this runnable, while the
                // ActionRunnable of type 13 carrying the callback and result goes to the handler's
                // thread.
                ActionRunnable action = new ActionRunnable((ResultCallback)extra, callResult, 13, false);
                ((Handler)target).post(action);
                emptyString();
                return;
            }
        }
    }
}
