/*
 * Pull-to-refresh handler for MainActivity's two web views, where mode picks the view. A pull may
 * start only when the content view is at its top. Starting a refresh reloads the current page, or
 * loads currentUrl again when the URL is null or ends with the decoded string. One second later a
 * UiRunnable is posted on the frame layout, type 1 for mode 0 and type 2 otherwise.
 */
package app.browser;

import android.view.View;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import app.update.WebMessageHandler;

/** Pull-to-refresh handler; mode 0 reloads the X5 web view, other modes the system web view. */
public final class RefreshHandler
implements PtrHandler {
    public final int mode;
    public final WebMessageHandler holder;
    public final PtrClassicFrameLayout layout;

    public RefreshHandler(WebMessageHandler messageHandler, PtrClassicFrameLayout ptrClassicFrameLayout, int mode) {
        this.mode = mode;
        this.holder = messageHandler;
        this.layout = ptrClassicFrameLayout;
        emptyString();
    }
    public static void noOp(String ignored, String also) {}
    public static String emptyString() { return ""; }
    @Override
    public final boolean checkCanDoRefresh(PtrFrameLayout frame, View view, View header) {
        switch (this.mode) {
            case 0: {
                // canScrollVertically(-1) is false only when no upward scroll is left, so the pull
                // starts at the top; both modes use the same test.
                return !view.canScrollVertically(-1);
            }
        }
        return !view.canScrollVertically(-1);
    }
    @Override
    public final void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        String url;
        switch (this.mode) {
            case 0: {
                // Without a current container nothing is loaded, but the delayed runnable is still
                // posted.
                if (((MainActivity)this.holder.target).currentContainer != null) {
                    url = ((MainActivity)this.holder.target).x5WebView.getUrl();
                    emptyString();
                    noOp("", "");
                    // A null URL, meaning nothing is loaded yet, cannot be reloaded, so currentUrl
                    // is loaded instead; the same happens when the URL ends with the decoded
                    // string.
                    if (url == null || url.endsWith(StringDecoder.decode(""))) {
                        MainActivity main = (MainActivity)this.holder.target;
                        main.x5WebView.loadUrl(main.currentUrl);
                    } else {
                        ((MainActivity)this.holder.target).x5WebView.reload();
                    }
                }
                // Posted whether or not a load was issued, so the refresh state is always handed
                // to UiRunnable after 1000 ms.
                ptrFrameLayout.postDelayed(new UiRunnable(1, this), 1000L);
                emptyString();
                return;
            }
        }
        // Same flow for the system web view, followed by UiRunnable type 2.
        if (((MainActivity)this.holder.target).currentContainer != null) {
            url = ((MainActivity)this.holder.target).systemWebView.getUrl();
            emptyString();
            noOp("", "");
            if (url == null || url.endsWith(StringDecoder.decode(""))) {
                MainActivity main = (MainActivity)this.holder.target;
                main.systemWebView.loadUrl(main.currentUrl);
            } else {
                ((MainActivity)this.holder.target).systemWebView.reload();
            }
        }
        ptrFrameLayout.postDelayed(new UiRunnable(2, this), 1000L);
        emptyString();
    }
}
