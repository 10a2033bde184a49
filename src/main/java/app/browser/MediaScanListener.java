/*
 * A scan-completed callback for MediaScannerConnection that ignores the path and Uri it receives.
 */
package app.browser;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public final void onScanCompleted(String path, Uri uri) {
    }
}
