/*
 * Forwards a dialog button click to AppHelper.showEditDialog with the stored MainActivity,
 * download URL and target name, whichever button was pressed.
 */
package app.update;

import android.content.DialogInterface;

import app.browser.MainActivity;

public final class UpdateDownloadListener implements DialogInterface.OnClickListener {
    public final MainActivity chromeClient;
    public final String downloadUrl;
    public final String targetName;

    public UpdateDownloadListener(
        MainActivity chromeClient,
        String downloadUrl,
        String targetName
    ) {
        this.chromeClient = chromeClient;
        this.downloadUrl = downloadUrl;
        this.targetName = targetName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog and which arguments are not used.
        AppHelper.showEditDialog(chromeClient, downloadUrl, targetName);
    }
}
