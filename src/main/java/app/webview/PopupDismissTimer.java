/*
 * Once started, counts down three seconds and then dismisses the given popup; its ticks do
 * nothing.
 */
package app.webview;

import android.os.CountDownTimer;
import android.widget.PopupWindow;

public final class PopupDismissTimer extends CountDownTimer {

	public final PopupWindow popup;

	public PopupDismissTimer(PopupWindow popup) {
		// The total is 3000 ms, with a tick every 1500 ms.
		super(3000, 1500);
		this.popup = popup;
	}

	@Override
	public void onTick(long millisUntilFinished) {

	}

	@Override
	public void onFinish() {
		popup.dismiss();
	}
}
