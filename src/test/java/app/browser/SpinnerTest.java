/*
 * Drives SpinnerWidget's dialog popup under Robolectric. A click opens an AlertDialogWrapper
 * titled with the prompt, listing the adapter's items with the current selection checked. Clicking
 * a row selects that position and tears the dialog down. The second test covers the popup when no
 * adapter is set, including a dismiss with no dialog.
 */
package app.browser;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import alert.AlertDialogWrapper;
import app.popup.SpinnerWidget;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SpinnerTest extends AppTest {
    @Test
    public void tappedSpinnerChoosesTheSecondItemInItsDialog() {
        MainActivity activity = start(null);
        SpinnerWidget spinner = new SpinnerWidget(activity);
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item,
                new String[] {"one", "two", "three"}));
        spinner.setPrompt("Pick");

        // performClick must report the click as handled, after which popup.dialog holds the shown
        // dialog; the cast to AlertDialogWrapper depends on that.
        assertTrue(spinner.performClick());
        AlertDialogWrapper dialog = (AlertDialogWrapper) spinner.popup.dialog;
        assertTrue(spinner.popup.isShowing());
        assertEquals("Pick", shadowOf(dialog).getTitle().toString());
        ListView list = dialog.controller.listView;
        assertEquals(3, list.getAdapter().getCount());
        // Nothing has been chosen yet, so the spinner sits at position 0 and the dialog's list
        // opens with that row checked.
        assertEquals(0, list.getCheckedItemPosition());
        spinner.performClick(); // already up: no second dialog
        assertSame(dialog, spinner.popup.dialog);

        // Position 1 with id 1 picks "two". The click must move the spinner's selection, dismiss
        // the dialog and null the popup's dialog field, so the next click builds a fresh dialog.
        list.performItemClick(null, 1, 1);
        assertEquals(1, spinner.getSelectedItemPosition());
        assertFalse(dialog.isShowing());
        assertFalse(spinner.popup.isShowing());
        assertNull(spinner.popup.dialog);
    }

    @Test
    public void withoutAdapterNothingShowsAndDismissWithoutDialogIsHarmless() {
        MainActivity activity = start(null);
        SpinnerWidget spinner = new SpinnerWidget(activity);
        // Without an adapter the click still counts as handled, but no dialog is created, and
        // dismiss must cope with the null dialog.
        assertTrue(spinner.performClick());
        assertNull(spinner.popup.dialog);
        assertFalse(spinner.popup.isShowing());
        spinner.popup.dismiss();
        assertNull(spinner.popup.dialog);
    }
}
