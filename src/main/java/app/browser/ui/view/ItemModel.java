/*
 * Holds an untyped list of entries that starts empty and is created with the model.
 */
package app.browser.ui.view;

import java.util.ArrayList;
import java.util.List;

public final class ItemModel {
    public final List entries = new ArrayList();
}
