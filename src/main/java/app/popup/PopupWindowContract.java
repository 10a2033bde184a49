/*
 * Declares what a popup list must offer: an adapter, a title and an icon, offsets, showing and
 * dismissal, and two report methods that each take an int.
 */
package app.popup;

import android.graphics.drawable.Drawable;
import android.widget.ListAdapter;

public interface PopupWindowContract {

    void setAdapter(ListAdapter adapter);

    void dismiss();

    void setTitle(CharSequence title);

    void setIcon(Drawable icon);

    void setVerticalOffset(int px);

    void reportWarning(int px);

    boolean isShowing();

    void showAt(int hOffset, int vOffset);

    void reportFailure(int arg);

    int getHorizontalOffset();

    Drawable getIcon();

    int getVerticalOffset();

    CharSequence getTitle();
}
