/*
 * Dialog button handler whose action is chosen by the integer given to the constructor: it does
 * nothing, dismisses or cancels the dialog, or ends the whole process.
 */
package app.webview;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {

	public final int kind;

	public CancelClickListener(int kind) {
		this.kind = kind;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Kinds 2, 4 and 5 exit the process, 1, 6 and 8 dismiss, 0 and 7 leave the dialog open,
		// and 3 or any other value cancels.
		switch (kind) {
			case 0:
				break;
			case 1:
				dialog.dismiss();
				break;
			case 2:
				System.exit(0);
				break;
			case 3:
				dialog.cancel();
				break;
			case 4:
			case 5:
				System.exit(0);
				break;
			case 6:
			case 8:
				dialog.dismiss();
				break;
			case 7:
				break;
			default:
				dialog.cancel();
		}
	}

	private void dialogIgnored(DialogInterface dialog, int which) {

	}

	private void dialogDismissed(DialogInterface dialog, int which) {

	}
}
