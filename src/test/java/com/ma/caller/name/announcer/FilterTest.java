/*
 * Tests the filter list. Its names are stored in pref under the keys "0", "1", "2" and so on. The
 * tests cover opening the two-tab filter screen from the main page and adding ticked contacts from
 * the picker after the existing entries. They also cover removing a row, which shifts the later
 * keys down, and the message shown when the list is empty. Steps that follow a tap on the main
 * page call soundEnds first, because the next screen is checked only after the click sound has
 * played out.
 */
package com.ma.caller.name.announcer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FilterTest extends HostTest {

    @Test
    public void filterScreenShowsTheListAndThePickerInTabs() throws Exception {
        contacts("Ann", "5550101", "Bob", "5550102");
        pref.edit().putString("0", "Bob").commit();
        Activity main = launch();
        main.findViewById(R.id.contact_filter_btn).performClick();
        soundEnds();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The filter button opens MainTabActivity for a result. That screen is then built from the
        // very intent the main page started.
        assertEquals(MainTabActivity.class.getName(), started.intent.getComponent().getClassName());
        TabHost tabs = Robolectric.buildActivity(MainTabActivity.class, started.intent).setup().get()
                .getTabHost();
        assertEquals(2, tabs.getTabWidget().getTabCount());
        // The first tab lists the names saved in pref, here just Bob under "0".
        TextView listed = tabs.getCurrentView().findViewById(R.id.contact_name);
        assertEquals("Bob", listed.getText().toString());
        tabs.setCurrentTab(1);
        // The second tab is the contact picker, with one row for each contact, whether or not it
        // is already filtered.
        ListView picker = tabs.getCurrentView().findViewById(android.R.id.list);
        assertEquals(2, picker.getCount());
    }

    @Test
    public void tickedContactsAreAddedToTheFilter() {
        // The contacts are inserted out of order, but the picker lists them sorted by name: Ann,
        // Bob, Cy at positions 0 to 2. Column 1 of each row's cursor is the name.
        contacts("Cy", "5550103", "Ann", "5550101", "Bob", "5550102");
        pref.edit().putString("0", "Dee").commit();
        ContactsActivity picker = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        ListView list = picker.getListView();
        assertEquals("Ann", ((Cursor) list.getItemAtPosition(0)).getString(1));
        assertEquals("Cy", ((Cursor) list.getItemAtPosition(2)).getString(1));
        list.setItemChecked(1, true);
        list.setItemChecked(2, true);
        // Bob and Cy are ticked, while "Dee" already sits at key "0". The new names are appended
        // from key "1": Cy at "1" and Bob at "2", and Dee is left in place.
        picker.findViewById(R.id.button1).performClick();
        assertEquals("Dee", pref.getString("0", null));
        assertEquals("Cy", pref.getString("1", null));
        assertEquals("Bob", pref.getString("2", null));
        soundEnds();
        // The confirmation message and the return to the tab screen both come after the click
        // sound.
        assertEquals("Contacts added successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removingANameRenumbersTheRest() {
        pref.edit().putString("0", "Ann").putString("1", "Bob").putString("2", "Cy").commit();
        ViewContactsActivity screen = Robolectric.buildActivity(ViewContactsActivity.class).setup().get();
        LinearLayout rows = screen.findViewById(R.id.contact_container);
        assertEquals(3, rows.getChildCount());
        // Removing Bob, in row 1, moves Cy from key "2" to "1" and deletes "2". The list stays
        // without gaps, and the row disappears from the screen.
        remove(rows, 1);
        assertEquals("Ann", pref.getString("0", null));
        assertEquals("Cy", pref.getString("1", null));
        assertFalse(pref.contains("2"));
        assertEquals(2, rows.getChildCount());
        // Removing Cy, now in row 1, leaves only Ann under "0".
        remove(rows, 1);
        assertEquals("Ann", pref.getString("0", null));
        assertFalse(pref.contains("1"));
    }

    /** Taps the remove button of the row and answers Yes. */
    static void remove(LinearLayout rows, int row) {
        ((ViewGroup) rows.getChildAt(row)).getChildAt(1).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
                .performClick();
        // An AlertDialog button's click goes through the dialog's handler. Idling lets the removal
        // run before the caller checks pref.
        idle();
    }

    @Test
    public void anEmptyFilterListSaysSo() {
        Robolectric.buildActivity(ViewContactsActivity.class).setup();
        // With no keys in pref, opening the list only shows this message.
        assertEquals("You do not have any contacts in filter list", ShadowToast.getTextOfLatestToast());
    }
}
