/*
 * Saves a file from a URL into a download directory as a Runnable, first requesting storage
 * permission and then checking it through MainActivity. When no name is given, it builds a random
 * one from the URL's MIME type. It rejects names that carry a directory part, downloads through
 * FileDownloader, and may swap a pending extension for one that FileHelper detects from the saved
 * file. It then reports the path and opens the file. Both id branches run the same steps, and
 * caught exceptions end in a toast rather than propagating.
 */
package app.webview;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.MimeTypeMap;

import app.browser.MainActivity;
import app.browser.R;
import app.browser.StringDecoder;
import app.dialog.DeviceInfo;
import app.update.AppHelper;
import download.FileDownloader;
import filetype.FileHelper;
import request.PermissionRequester;
import app.permission.PermissionHelper;

import java.io.File;
import java.util.Random;

public final class FileSaveTask implements Runnable {
    public final int id;
    public final Activity activity;
    public final String fileName;
    public final String url;

    /**
     * True only when the name has no directory part and is not . or ..; for example "a/b.txt"
     * fails because File.getName gives "b.txt", so a name cannot point outside the download
     * directory.
     */
    private static boolean isPlainName(String name) {
        return name.equals(new File(name).getName()) && !name.equals(".") && !name.equals("..");
    }

    public FileSaveTask(Activity activity, String fileName, String url, int id) {
        this.id = id;
        this.activity = activity;
        this.fileName = fileName;
        this.url = url;
    }

    /**
     * Works on local copies of url and fileName, so the reassignments below leave the fields
     * untouched and running the task again starts from the same inputs.
     */
    @Override
    public final void run() {
        String downloadPath = StringDecoder.decode("");
        String downloadDir = StringDecoder.decode("");
        String outOfMemoryMessage = StringDecoder.decode("");
        String namePrefix = StringDecoder.decode("");
        String nameChars = StringDecoder.decode("");
        String url = this.url;
        String invalidNameMessage = StringDecoder.decode("");
        String fileName = this.fileName;
        String requestedPermission = StringDecoder.decode("");
        Activity activity = this.activity;
        String checkedPermission = StringDecoder.decode("");
        String pendingExtension = StringDecoder.decode("");
        // Both cases run identical steps; the labeled blocks let an early failure break straight
        // to the return without saving anything.
        switch (id) {
            case 0:
                {
                    saveFirst:
                    {
                        try {
                            // On API levels above Lollipop a missing permission triggers a request
                            // for both permissions, but the save below still depends only on what
                            // checkStoragePermission returns.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && PermissionHelper.check(activity, checkedPermission) != PackageManager.PERMISSION_GRANTED) {
                                PermissionRequester.request(activity, new String[]{requestedPermission, checkedPermission});
                            }
                            // The cast means the task works only from MainActivity; any other
                            // Activity throws ClassCastException, which the outer catch turns into
                            // a toast.
                            if (((MainActivity) activity).checkStoragePermission()) {
                                // No name given: build a random one from the MIME type
                                if (fileName.equals("")) {
                                    String mimeType = url.substring(0, url.indexOf("")).substring(url.indexOf("") + 1);
                                    // MimeTypeMap returns null for a MIME type it does not know,
                                    // and without an extension no name can be built, so the save
                                    // is abandoned.
                                    String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                                    if (extension == null) {
                                        AppHelper.showToast(activity, invalidNameMessage);
                                        break saveFirst;
                                    }
                                    StringBuilder sb = new StringBuilder();
                                    Random random = new Random();
                                    StringBuilder sb2 = new StringBuilder(4);
                                    // Four characters, each picked by an index from 0 to 35, so
                                    // nameChars needs at least 36 characters or charAt throws and
                                    // the outer catch reports it.
                                    for (int i = 0; i < 4; i++) {
                                        sb2.append(nameChars.charAt(random.nextInt(36)));
                                    }
                                    // The generated name starts with namePrefix followed by the
                                    // four random characters and ends with the extension from the
                                    // MIME lookup.
                                    fileName = sb.append(new StringBuilder(namePrefix).append(sb2).toString())
                                            .append("").append(extension).toString();
                                }
                                // A caller-supplied name gets the same path-component check as a
                                // generated one.
                                if (!fileName.contains("") || !isPlainName(fileName)) {
                                    AppHelper.showToast(activity, invalidNameMessage);
                                } else {
                                    if (url.contains("")) {
                                        // OutOfMemoryError is an Error, not an Exception, so the
                                        // outer catch would miss it; this handler catches it from
                                        // the substring copy, which can be large when the URL is.
                                        try {
                                            url = url.substring(url.indexOf("") + 1);
                                        } catch (OutOfMemoryError e) {
                                            AppHelper.showToast(activity, outOfMemoryMessage);
                                            break saveFirst;
                                        }
                                    }
                                    File directory = new File(downloadDir);
                                    if (!directory.exists()) {
                                        // mkdirs also creates any missing parent directories.
                                        directory.mkdirs();
                                    }
                                    // Plain concatenation, so downloadPath must already end with
                                    // whatever separator belongs before the name.
                                    String path = downloadPath + fileName;
                                    FileDownloader.save(url, path);
                                    if (path.endsWith(pendingExtension)) {
                                        // String.replace swaps every occurrence of
                                        // pendingExtension in the path, and path takes the new
                                        // name so the toast and the opener refer to the renamed
                                        // file.
                                        String renamed = path.replace(pendingExtension, "" + FileHelper.detectExtension(new File(path)));
                                        new File(path).renameTo(new File(renamed));
                                        path = renamed;
                                    }
                                    // download completed message
                                    AppHelper.showToast(activity, String.format(activity.getString(R.string.file_saved), path));
                                    DeviceInfo.openFile(activity, new File(path));
                                }
                            }
                        } catch (Exception e) {
                            // Any other exception from permission handling, naming or downloading
                            // ends here with a single generic message.
                            AppHelper.showToast(activity, StringDecoder.decode(""));
                        }
                    }
                    return;
                }
            default:
                {
                    saveSecond:
                    {
                        try {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && PermissionHelper.check(activity, checkedPermission) != PackageManager.PERMISSION_GRANTED) {
                                PermissionRequester.request(activity, new String[]{requestedPermission, checkedPermission});
                            }
                            if (((MainActivity) activity).checkStoragePermission()) {
                                // No name given: build a random one from the MIME type
                                if (fileName.equals("")) {
                                    String mimeType = url.substring(0, url.indexOf("")).substring(url.indexOf("") + 1);
                                    // A null extension here likewise skips the download entirely,
                                    // leaving only the toast.
                                    String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                                    if (extension == null) {
                                        AppHelper.showToast(activity, invalidNameMessage);
                                        break saveSecond;
                                    }
                                    StringBuilder sb4 = new StringBuilder();
                                    Random random2 = new Random();
                                    StringBuilder sb5 = new StringBuilder(4);
                                    for (int i2 = 0; i2 < 4; i2++) {
                                        sb5.append(nameChars.charAt(random2.nextInt(36)));
                                    }
                                    // Four characters from 36 choices give 1,679,616 possible
                                    // names, so two saves with the same prefix and extension can
                                    // produce the same name.
                                    fileName = sb4.append(new StringBuilder(namePrefix).append(sb5).toString())
                                            .append("").append(extension).toString();
                                }
                                if (!fileName.contains("") || !isPlainName(fileName)) {
                                    AppHelper.showToast(activity, invalidNameMessage);
                                } else {
                                    if (url.contains("")) {
                                        try {
                                            url = url.substring(url.indexOf("") + 1);
                                        } catch (OutOfMemoryError e) {
                                            AppHelper.showToast(activity, outOfMemoryMessage);
                                            break saveSecond;
                                        }
                                    }
                                    File directory2 = new File(downloadDir);
                                    if (!directory2.exists()) {
                                        directory2.mkdirs();
                                    }
                                    // For example, downloadPath "d/" and fileName "x.png" give
                                    // "d/x.png".
                                    String path2 = downloadPath + fileName;
                                    FileDownloader.save(url, path2);
                                    if (path2.endsWith(pendingExtension)) {
                                        String renamed2 = path2.replace(pendingExtension, "" + FileHelper.detectExtension(new File(path2)));
                                        new File(path2).renameTo(new File(renamed2));
                                        path2 = renamed2;
                                    }
                                    // download completed message
                                    AppHelper.showToast(activity, String.format(activity.getString(R.string.file_saved), path2));
                                    DeviceInfo.openFile(activity, new File(path2));
                                }
                            }
                        } catch (Exception e) {
                            AppHelper.showToast(activity, StringDecoder.decode(""));
                        }
                    }
                    return;
                }
        }
    }
}
