/*
 * Shifts a list view by the given pixels along x or y using translation, which moves its drawing
 * but not its layout. A null list is ignored.
 */
package app.popup;

import android.widget.ListView;

public final class ListViewUtils {

    private ListViewUtils() {
    }

    public static void setHorizontalOffset(ListView listView, int px) {
        if (listView != null) {
            listView.setTranslationX(px);
        }
    }

    public static void setVerticalOffset(ListView listView, int px) {
        if (listView != null) {
            listView.setTranslationY(px);
        }
    }
}
