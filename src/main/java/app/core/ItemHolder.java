/*
 * Wraps an ItemModel and appends FocusListener entries to the model's entries list, so the
 * additions show up wherever that model is used.
 */
package app.core;

import app.browser.ui.view.ItemModel;

import focus.FocusListener;

public final class ItemHolder {
    public final ItemModel model;

    public ItemHolder(ItemModel model) {
        this.model = model;
        emptyString();
    }

    public final void addEntry(FocusListener entry) {
        this.model.entries.add(entry);
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static void noOpLog(String unused, String value) {
    }
}
