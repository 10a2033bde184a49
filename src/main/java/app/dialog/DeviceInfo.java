/*
 * Opens a file in another app. openFile turns the file into a FileProvider Uri, using the package
 * name as the authority, sets a MIME type guessed from the extension, and grants the receiver read
 * access.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

public final class DeviceInfo {
    public static int level;
    public static int mode;

    public static String mimeType(File file) {
        String name = file.getName();
        // The extension is lower-cased, so "Report.PDF" gives "pdf". A name without a dot gives
        // the whole name.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // An unknown extension falls back to the wildcard type.
        return type == null ? "*/*" : type;
    }

    public static void openFile(Activity activity, File file) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName(), file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
