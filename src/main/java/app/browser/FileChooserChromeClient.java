/*
 * Sends web view file-chooser requests to FileChooserActivity. Each callback stores a value
 * callback in the owner's filePathCallback field and then asks the activity to open its chooser,
 * so the field must be read only after a request.
 */
package app.browser;

import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public final class FileChooserChromeClient extends WebChromeClient {
    public final FileChooserActivity owner;
    public FileChooserChromeClient(FileChooserActivity activity) {
        super();
        this.owner = activity;
        emptyString();
    }
    public static void noOp(String ignored, String also) {}
    public static String emptyString() { return ""; }
    @Override
    public final boolean onShowFileChooser(WebView webview, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning true tells the web view that this request is taken and the stored callback
        // will receive the result.
        this.owner.filePathCallback = valueCallback;
        FileChooserActivity.openChooser(this.owner);
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback valueCallback, String acceptType, String capture) {
        // The single-file entry point gets an adapter that passes only the first Uri of the array,
        // or null when the result is null.
        this.owner.filePathCallback = uris -> valueCallback.onReceiveValue(uris == null ? null : ((Uri[]) uris)[0]);
        FileChooserActivity.openChooser(this.owner);
        emptyString();
    }
}
