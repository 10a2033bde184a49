/*
 * Keeps a static map from download URL to the file name parsed from its Content-Disposition
 * header, alongside two static lists of file extensions.
 */
package app.update;

import app.browser.MainActivity;

import java.util.HashMap;

public final class ToastHelper {
    // download URL to the file name its server gave
    public static HashMap cache = new HashMap();
    public static String[] prefixes = {".apk", ".zip", ".rar", ".7z", ".pdf"};
    public static String[] suffixes = {".mp4", ".mp3", ".avi", ".mkv", ".flv", ".wav", ".jpg", ".jpeg", ".png",
            ".gif", ".webp", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".txt"};

    /**
     * Only a non-null, non-empty parsed name is stored, so a header that yields no name leaves any
     * earlier entry for that URL in place.
     */
    public static void storeHeader(String url, String header) {
        String name = MainActivity.parseContentDisposition(header);
        if (name != null && !name.isEmpty()) {
            cache.put(url, name);
        }
    }
}
