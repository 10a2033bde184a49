/*
 * Requests runtime permissions only on Android 6.0 and later; on earlier versions the call does
 * nothing, since permissions are granted at install time.
 */
package request;

import android.app.Activity;
import android.os.Build;

public final class PermissionRequester {
    /** Asks with request code 1, which MainActivity.onRequestPermissionsResult reads. */
    public static void request(Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, 1);
        }
    }
}
