/*
 * Runs on a worker thread and acts on an image URL chosen by which. Case 0 writes the image to the
 * public Pictures folder and shows the saved path, or the exception text, through
 * AppHelper.showOnUiThread. Case 1 puts the URL on the clipboard from the UI thread. Any other
 * value starts a share chooser with the URL as plain text. The kind field is never read.
 */
package app.update;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import app.browser.MainActivity;
import app.browser.R;
import download.FileDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** A long-pressed image's menu choice: 0 saves it under Pictures, 1 copies its URL, 2 shares it. */
public final class ImageSaveTask implements Runnable {
    public final String url;
    public final Activity activity;
    public final int which;
    public final int kind;

    public ImageSaveTask(String url, Activity activity, int which, int kind) {
        this.url = url;
        this.activity = activity;
        this.which = which;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (which) {
            case 0:
                try {
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    // The result of mkdirs is ignored, so a folder that already exists is fine.
                    dir.mkdirs();
                    File file;
                    if (url.startsWith("data:")) {
                        // Names the file from the URL's hash and the text between "image/" and the
                        // first semicolon. For example "data:image/png;base64,..." gives
                        // "<hash>.png".
                        file = new File(dir, Math.abs(url.hashCode()) + "." + url.substring(url.indexOf("image/") + 6, url.indexOf(';')));
                        // Passes the text after the first comma, the payload, together with the
                        // target path.
                        FileDownloader.save(url.substring(url.indexOf(',') + 1), file.getPath());
                    } else {
                        file = new File(dir, MainActivity.guessFileName(url));
                        // Try-with-resources closes both streams even when reading or writing
                        // fails. An existing file with that name is overwritten.
                        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[8192];
                            // Copies in 8 KB chunks until read returns -1 at the end of the
                            // stream.
                            for (int n; (n = in.read(buffer)) != -1; ) {
                                out.write(buffer, 0, n);
                            }
                        }
                    }
                    // The file_saved string must hold one format slot, which receives the absolute
                    // path.
                    AppHelper.showOnUiThread(activity, String.format(activity.getString(R.string.file_saved), file.getAbsolutePath()));
                } catch (Exception e) {
                    // Any failure, such as a bad URL, a network error or a storage error, is shown
                    // as the exception's text.
                    AppHelper.showOnUiThread(activity, e.toString());
                }
                // Returns instead of falling through into the clipboard case.
                return;
            case 1:
                // Posted to the UI thread because this task runs on a worker thread.
                activity.runOnUiThread(() -> {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText(url, url));
                });
                return;
            default:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, url);
                // The chooser is titled with the share string. The URL is sent as text, not as
                // image data.
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
        }
    }
}
