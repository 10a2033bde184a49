/*
 * Returns ContextCompat.checkSelfPermission's result for the given permission name, unchanged.
 */
package app.permission;

import android.content.Context;

import androidx.core.content.ContextCompat;

public final class PermissionHelper {
    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int check(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
