/*
 * Tests of logging catches and of the catch log: the log form, the list with a header per date,
 * the notes dialog, editing, sharing a day or one entry, the two-step text dialog, placeholder
 * readings and the dialog fragment's builder. Each test starts from the base class's readings of
 * 12.5, 51.3 and 2.1 with units F, F and MPH. Results are read both from the screens and from the
 * database.
 */
package com.fh.fishhawk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.fh.fishhawk.FHBluetoothService.FHDataConnectionModel;
import com.fh.fishhawk.database.models.FHLogItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FHCatchLogTest extends FHAppTest {

    @Test
    public void logCatchStoresEntryWithReadings() {
        // Species position 1 is Salmon. Position 5 is the last one, so the typed "Muskie" is what
        // gets stored.
        logCatch(1, null, "Deep");
        logCatch(5, "Muskie", "");
        assertTrue(screen() instanceof FHMainFragment);
        List<FHLogItem> items = stored();
        assertEquals(2, items.size());
        FHLogItem item = items.get(0);
        assertEquals("Salmon", item.getSpecies());
        assertEquals("Drifting", item.getMethod());
        assertEquals("Spinner", item.getLure());
        assertEquals("Red", item.getColor());
        assertEquals("Deep", item.getNotes());
        // Text readings are stored as numbers, and the F codes as the feet and Fahrenheit label
        // strings.
        assertEquals(12.5, item.getDepth(), 0);
        assertEquals(activity.getString(R.string.depth_units_feet), item.getDepthUnits());
        assertEquals(51.3, item.getTemperature(), 0);
        assertEquals(activity.getString(R.string.temp_units_f), item.getTemperatureUnits());
        assertEquals(2.1, item.getSpeed(), 0);
        assertEquals("MPH", item.getSpeedUnits());
        assertNotNull(item.getDate());
        assertEquals("Muskie", items.get(1).getSpecies());
        // Each entry gets its own id.
        assertNotEquals(items.get(0).getId(), items.get(1).getId());
    }

    @Test
    public void cancelStoresNothing() {
        click(view(R.id.logButton));
        // Cancel returns to the main screen with nothing stored.
        click(view(R.id.buttonLogCancel));
        assertTrue(screen() instanceof FHMainFragment);
        assertEquals(0, stored().size());
    }

    @Test
    public void catchLogListsEntriesUnderDateAfterRestart() {
        logCatch(1, null, "Deep");
        logCatch(0, null, "");
        // A new activity over the same database must still list both entries.
        activity = FHPhoneHost.start(true, true).get();
        ListView list = openCatchLog();
        // Three rows are expected: one date header, then the two entries under it.
        assertEquals(3, list.getCount());
        FHLogItem first = stored().get(0);
        // The header shows the first entry's formatted date, and each entry row shows its species
        // and formatted time.
        assertEquals(first.getFormattedDate(), text(list.getChildAt(0), R.id.headerTitleTextView));
        assertEquals("Salmon", text(list.getChildAt(1), R.id.speciesLabel));
        assertEquals(first.getFormattedTime(), text(list.getChildAt(1), R.id.timeLabel));
        assertEquals("Walleye", text(list.getChildAt(2), R.id.speciesLabel));
    }

    @Test
    public void notesShowEveryFieldAndShare() {
        logCatch(1, null, "Deep");
        // Row 1 is the first entry, because row 0 is the header.
        click(openCatchLog().getChildAt(1).findViewById(R.id.notesButton));
        // The notes dialog is found by the tag "dialog", and each reading is shown with its unit
        // after a space.
        Dialog dialog = ((FHNotesDialogFragment) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        View root = dialog.findViewById(R.id.dialogspecies).getRootView();
        assertEquals("Salmon", text(root, R.id.dialogspecies));
        assertEquals("Drifting", text(root, R.id.dialogpresentmethod));
        assertEquals("Spinner", text(root, R.id.dialoglure));
        assertEquals("Red", text(root, R.id.dialogcolor));
        assertEquals("12.5 " + activity.getString(R.string.depth_units_feet), text(root, R.id.dialogprobedepth));
        assertEquals("2.1 MPH", text(root, R.id.dialogprobespeed));
        assertEquals("51.3 " + activity.getString(R.string.temp_units_f), text(root, R.id.dialogprobetemp));
        assertEquals("Deep", text(root, R.id.dialognotes));
        assertEquals(stored().get(0).getFormattedDate(), text(root, R.id.dateheader));
        click(root.findViewById(R.id.dialogsharebutton));
        // The share button starts a chooser, and the send intent is carried in the chooser's
        // EXTRA_INTENT extra.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Species: Salmon\n"));
    }

    @Test
    public void editShowsOtherValueAndSavesInPlace() {
        logCatch(5, "Muskie", "Deep");
        int id = stored().get(0).getId();
        // Editing opens the form with the last species position selected and the typed name shown
        // in the visible text field.
        click(openCatchLog().getChildAt(1).findViewById(R.id.editButton));
        Spinner species = (Spinner) view(R.id.speciesListSpinner);
        assertEquals(species.getCount() - 1, species.getSelectedItemPosition());
        assertEquals(View.VISIBLE, view(R.id.speciesEditText).getVisibility());
        assertEquals("Muskie", text(activity.getWindow().getDecorView(), R.id.speciesEditText));
        ((EditText) view(R.id.fh_log_edittext_color)).setText("Blue");
        // Cancel leaves the stored color unchanged.
        click(view(R.id.buttonLogCancel));
        assertEquals("Red", stored().get(0).getColor());

        // Cancel returned to the catch log, so its list is read again for a second edit.
        click(((ListView) view(R.id.catchLogListView)).getChildAt(1).findViewById(R.id.editButton));
        ((EditText) view(R.id.fh_log_edittext_color)).setText("Blue");
        // Enter updates the same row: still one entry with the same id, Blue as the color, the
        // species kept, and the catch log shown again.
        click(view(R.id.buttonLogEnter));
        assertTrue(screen() instanceof FHCatchLogFragment);
        assertEquals(1, stored().size());
        assertEquals("Blue", stored().get(0).getColor());
        assertEquals("Muskie", stored().get(0).getSpecies());
        assertEquals(id, stored().get(0).getId());
    }

    @Test
    public void shareDayAndTapOnEntry() {
        for (int i = 0; i < 10; i++) {
            // The ten catches alternate: Walleye for even i and Salmon for odd i.
            logCatch(i % 2, null, "Note " + i);
        }
        click(view(R.id.catchLogBarButton));
        ListView list = (ListView) view(R.id.catchLogListView);
        // Fewer rows are on screen than in the list, so the day's share must come from stored
        // entries, which sendIntentForDate fetches by date, not from the visible rows.
        assertTrue(list.getChildCount() < list.getCount());
        click(list.getChildAt(0).findViewById(R.id.shareheaderimage));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent day = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, day.getAction());
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            // Each entry's text starts with its species line, and every later line begins with a
            // space. Each entry ends with a blank line, and entries follow stored order.
            expected.append(String.format("Species: %s\n Time: %s\n Presentation Method: Drifting\n Lure: Spinner\n Color: Red\n Probe Depth: 12.5 %s\n"
                    + " Probe Speed: 2.1 MPH\n Probe Temp: 51.3 %s\n Notes: Note %d\n\n", i % 2 == 0 ? "Walleye" : "Salmon",
                    stored().get(i).getFormattedTime(), activity.getString(R.string.depth_units_feet), activity.getString(R.string.temp_units_f), i));
        }
        assertEquals(expected.toString(), day.getStringExtra(Intent.EXTRA_TEXT));

        // Position 2 is the second entry (i = 1, a Salmon); tapping it sends its intent directly,
        // with no chooser.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent entry = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, entry.getAction());
        assertTrue(entry.getStringExtra(Intent.EXTRA_TEXT).startsWith("Species: Salmon\n"));
        // The header row has no intent, so tapping it starts nothing.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void dialogLogStoresSpeciesAndNotes() {
        // Reference 100 asks for the species. A positive answer opens the notes prompt with
        // reference 200, and a positive answer there closes the dialog and stores a catch with the
        // readings.
        activity.showDialogFragment(100, "Enter Species");
        assertEquals("Enter Species", text(dialog().getDialog().findViewById(R.id.dialog_title).getRootView(), R.id.dialog_title));
        answer("Perch", FHDialogFragment.POSITIVE_BUTTON_ID);
        assertEquals(200, dialog().getReferenceId());
        answer("Near the dock", FHDialogFragment.POSITIVE_BUTTON_ID);
        assertNull(dialog());
        FHLogItem item = stored().get(0);
        assertEquals("Perch", item.getSpecies());
        assertEquals("Near the dock", item.getNotes());
        assertEquals(12.5, item.getDepth(), 0);
        assertEquals(51.3, item.getTemperature(), 0);

        activity.showDialogFragment(100, "Enter Species");
        // A negative answer to the species prompt closes the dialog and stores nothing.
        answer("Bass", FHDialogFragment.NEGATIVE_BUTTON_ID);
        assertNull(dialog());
        assertEquals(1, stored().size());
    }

    @Test
    public void placeholderReadingsAreLoggedAsZero() {
        FHDataConnectionModel model = FHApplication.getCurrentApplication().getFhDataConnectionModel();
        // Placeholder texts for depth and temperature are stored as 0.0 on both the form path and
        // the dialog path, while speed keeps its 2.1.
        model.setmProbeDepth("---");
        model.setmProbeTemp("--.-");
        logCatch(0, null, "");
        activity.showDialogFragment(100, "Enter Species");
        answer("Perch", FHDialogFragment.POSITIVE_BUTTON_ID);
        // An empty notes answer still stores the catch.
        answer("", FHDialogFragment.POSITIVE_BUTTON_ID);
        for (FHLogItem item : stored()) {
            assertEquals(0.0, item.getDepth(), 0);
            assertEquals(0.0, item.getTemperature(), 0);
            assertEquals(2.1, item.getSpeed(), 0);
        }
        assertEquals(2, stored().size());
    }

    @Test
    public void dialogFragmentShowsWhatItsCallerSets() {
        // Builds a dialog with every option except a positive button, so that button is expected
        // to be hidden; the extra button dismisses the dialog.
        FHDialogFragment.newInstance(android.R.string.dialog_alert_title)
                .setMessage("Probe battery low")
                .setIcon(R.drawable.share)
                .setExtraButton("Later")
                .setContentView(R.layout.progressbar_dialog)
                .setListener(activity)
                .show(activity.getFragmentManager());
        View root = dialog().getDialog().findViewById(R.id.dialog_title).getRootView();
        assertEquals(activity.getString(android.R.string.dialog_alert_title), text(root, R.id.dialog_title));
        assertEquals("Probe battery low", text(root, R.id.dialog_message));
        assertNotNull(((ImageView) root.findViewById(R.id.dialog_icon)).getDrawable());
        assertTrue(((ViewGroup) root.findViewById(R.id.dialog_content_view)).getChildAt(0) instanceof ProgressBar);
        assertEquals(View.GONE, root.findViewById(R.id.dialog_positive_button).getVisibility());
        assertEquals("Later", text(root, R.id.dialog_extra_button));
        click(root.findViewById(R.id.dialog_extra_button));
        assertNull(dialog());

        // The progress instance shows its title, hides the message and holds a progress bar as its
        // content.
        FHDialogFragment.newProgressDialogInstance("Loading").show(activity.getFragmentManager());
        root = dialog().getDialog().findViewById(R.id.dialog_title).getRootView();
        assertEquals("Loading", text(root, R.id.dialog_title));
        assertEquals(View.GONE, root.findViewById(R.id.dialog_message).getVisibility());
        assertTrue(((ViewGroup) root.findViewById(R.id.dialog_content_view)).getChildAt(0) instanceof ProgressBar);
    }
}
