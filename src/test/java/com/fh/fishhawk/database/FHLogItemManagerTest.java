/*
 * Robolectric tests for FHLogItemManager and the DatabaseManager it writes through, each starting
 * from freshly reset app singletons. They check the date-headed display list, lookups by date
 * text, deletion, the database's create, update, refresh and delete calls, and which fields
 * FHLogItem.isValueEqual compares.
 */
package com.fh.fishhawk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.TextView;

import com.fh.fishhawk.FHApplication;
import com.fh.fishhawk.FHListItem;
import com.fh.fishhawk.FHPhoneHost;
import com.fh.fishhawk.R;
import com.fh.fishhawk.database.models.FHLogItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FHLogItemManagerTest {

    private static final Date DAY1 = new GregorianCalendar(2026, 0, 5, 10, 0).getTime();
    private static final Date DAY2 = new GregorianCalendar(2026, 0, 6, 9, 30).getTime();

    private FHLogItemManager manager;
    private DatabaseManager database;

    @Before
    public void newProcess() {
        // Nulls the static instances, so getSharedManager builds a new manager rather than
        // returning one left by an earlier test.
        FHPhoneHost.newProcess();
        manager = FHLogItemManager.getSharedManager();
        database = FHApplication.getCurrentApplication().getDatabaseManager();
    }

    private static FHLogItem item(String species, Date date) {
        FHLogItem item = new FHLogItem();
        item.setSpecies(species);
        item.setMethod("Trolling");
        item.setLure("Spoon");
        item.setColor("Red");
        item.setNotes("");
        item.setDate(date);
        return item;
    }

    /**
     * Inflates a header row with no parent and reads its title; only header rows hold
     * headerTitleTextView.
     */
    private static String title(FHListItem header) {
        FHApplication app = FHApplication.getCurrentApplication();
        return ((TextView) header.getView(app, LayoutInflater.from(app), null).findViewById(R.id.headerTitleTextView)).getText().toString();
    }

    @Test
    public void datesGetAHeaderBeforeEachRun() {
        // With no items the list still holds one header, titled with today's date.
        List<FHListItem> empty = manager.formattedListWithDates(null);
        assertEquals(1, empty.size());
        assertEquals(new SimpleDateFormat("MMM d, yyyy").format(new Date()), title(empty.get(0)));

        for (FHLogItem item : Arrays.asList(item("Walleye", DAY1), item("Bass", DAY1), item("Pike", DAY2), item("Perch", DAY1))) {
            manager.addLogItem(item);
        }
        List<FHListItem> list = manager.formattedListWithDates(null);
        int[] types = new int[list.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = list.get(i).getViewType();
        }
        // Type 0 is a header and 1 an item: header, two first-day items, header, the second-day
        // item, header, the last first-day item; headers follow the order items were added, and a
        // new one starts whenever the date changes.
        assertTrue(Arrays.equals(new int[]{0, 1, 1, 0, 1, 0, 1}, types));
        assertEquals("Jan 5, 2026", title(list.get(0)));
        assertEquals("Jan 6, 2026", title(list.get(3)));
        assertEquals("Jan 5, 2026", title(list.get(5)));

        // Date lookup finds all three first-day items although they sit under two headers; a day
        // with no items gives an empty list.
        assertEquals(3, manager.getLogItemsWithDate("Jan 5, 2026").size());
        assertEquals("Pike", manager.getLogItemsWithDate("Jan 6, 2026").get(0).getSpecies());
        assertTrue(manager.getLogItemsWithDate("Jan 7, 2026").isEmpty());
    }

    @Test
    public void deleteAndDatabaseCallsActOnTheDatabase() {
        FHLogItem walleye = item("Walleye", DAY1);
        FHLogItem bass = item("Bass", DAY2);
        manager.addLogItem(walleye);
        manager.addLogItem(bass);
        // Deletion removes the item from both the manager's list and the database; the other item
        // stays reachable by id and by a species filter.
        manager.deleteLogItem(walleye);
        assertEquals(Collections.singletonList(bass), manager.getAllLogItems());
        assertNull(database.getEntityWithId(walleye.getId(), FHLogItem.class));
        assertEquals("Bass", ((FHLogItem) database.getEntityWithId(bass.getId(), FHLogItem.class)).getSpecies());
        assertEquals(bass.getId(), ((FHLogItem) database.getAllEntitiesWithFilter(FHLogItem.class, Collections.singletonMap("species", "Bass")).get(0)).getId());

        FHLogItem pike = item("Pike", DAY1);
        database.createIfNotExists(pike);
        // The repeat adds nothing: two rows, bass and one pike.
        database.createIfNotExists(pike);
        assertEquals(2, database.getAllEntities(FHLogItem.class).size());

        // The copy keeps bass's id, so update writes its notes to bass's row and refresh pulls
        // them into the original object.
        FHLogItem moved = new FHLogItem(bass);
        moved.setNotes("Moved");
        database.update(moved);
        database.refresh(bass);
        assertEquals("Moved", bass.getNotes());

        database.delete(pike);
        assertEquals(1, database.getAllEntities(FHLogItem.class).size());
    }

    @Test
    public void isValueEqualComparesIdAndTextFields() {
        FHLogItem item = item("Bass", DAY1);
        FHLogItem copy = new FHLogItem(item);
        // Depth is not compared, so the copy still matches; color and id are.
        copy.setDepth(42);
        assertTrue(copy.isValueEqual(item));
        copy.setColor("Blue");
        assertFalse(copy.isValueEqual(item));
        copy = new FHLogItem(item);
        copy.setId(7);
        assertFalse(copy.isValueEqual(item));
    }
}
