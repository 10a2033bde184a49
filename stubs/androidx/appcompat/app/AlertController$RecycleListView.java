// Stand-in for appcompat's AlertController$RecycleListView: appcompat needs its own R and resources, which this build cannot make.
package androidx.appcompat.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AlertController$RecycleListView extends ListView {

    public AlertController$RecycleListView(Context context) {
        super(context);
    }

    public AlertController$RecycleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
