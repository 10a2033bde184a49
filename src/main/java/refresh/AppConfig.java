package refresh;

import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/** A pull-to-refresh handler that hands ultra-ptr's calls to canDoRefresh and onRefreshBegin. */
public abstract class AppConfig implements PtrHandler {
    public final int kind;

    public AppConfig(int kind) {
        this.kind = kind;
    }

    public abstract boolean canDoRefresh(View view);

    public abstract void onRefreshBegin(RefreshLayout layout);

    @Override
    public final boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return canDoRefresh(content);
    }

    @Override
    public final void onRefreshBegin(PtrFrameLayout frame) {
        onRefreshBegin((RefreshLayout) frame);
    }
}
