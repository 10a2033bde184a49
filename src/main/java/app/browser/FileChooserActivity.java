/*
 * Hosts an X5 web view with JavaScript on, using FileChooserChromeClient as its chrome client. It
 * loads the URL from the intent data, if there is one. openChooser opens the system content picker
 * with request code 1. onActivityResult turns the picked items into a Uri array, hands it to the
 * pending filePathCallback once, then clears the callback.
 */
package app.browser;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

/** A page in an X5 web view whose file inputs open the system picker. */
public class FileChooserActivity extends Activity {
    public ValueCallback filePathCallback;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new FileChooserChromeClient(this));
        // Without intent data the view stays blank.
        if (getIntent().getData() != null) {
            webView.loadUrl(getIntent().getData().toString());
        }
    }

    public static void openChooser(FileChooserActivity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type can be picked, limited to openable content.
        intent.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(intent, null), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No pending request, so there is nothing to answer.
        if (filePathCallback == null) {
            return;
        }
        // Stays null when the picker is cancelled or returns nothing, and null is passed on as "no
        // file".
        Uri[] results = null;
        if (resultCode == RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            // Multiple picks arrive as ClipData, for example three files give an array of three
            // Uris. A single pick comes only in getData.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < results.length; i++) {
                    results[i] = clipData.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                results = new Uri[]{data.getData()};
            }
        }
        filePathCallback.onReceiveValue(results);
        // Cleared so a later result cannot answer the same request twice.
        filePathCallback = null;
    }
}
