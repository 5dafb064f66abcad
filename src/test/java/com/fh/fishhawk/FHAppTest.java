/*
 * Base for the Robolectric screen tests. Before each test it starts the main activity through
 * FHPhoneHost and writes fixed probe readings and unit codes into the shared data connection
 * model, so every logged catch carries known values. Its helpers click and then drain the main
 * looper, read views and the fragment in the main container, fill and submit the log form, read
 * log items back from the database, lay out the catch log list, and answer the text dialog.
 */
package com.fh.fishhawk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fh.fishhawk.FHBluetoothService.FHDataConnectionModel;
import com.fh.fishhawk.database.models.FHLogItem;

import org.junit.Before;

import java.util.List;

/**
 * The app started with readings on its main screen, and the user's steps on its screens.
 */
abstract class FHAppTest {

    FHMainActivity activity;

    @Before
    public void startWithReadings() {
        activity = FHPhoneHost.start(true, true).get();
        FHDataConnectionModel model = FHApplication.getCurrentApplication().getFhDataConnectionModel();
        // Subclasses expect these values on stored catches: 12.5, 51.3 and 2.1 as numbers, the F
        // codes as the feet and Fahrenheit label strings, and MPH unchanged.
        model.setmProbeDepth("12.5");
        model.setmProbeTemp("51.3");
        model.setmProbeSpeed("2.1");
        model.setmDepthUnits("F");
        model.setmTempUnits("F");
        model.setmSpeedUnits("MPH");
    }

    static void idle() {
        // Runs the tasks that are due now on the main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    void click(View v) {
        v.performClick();
        idle();
    }

    Fragment screen() {
        return activity.getFragmentManager().findFragmentById(R.id.fragmentMainContainer);
    }

    /**
     * Logs a catch through the form: a species position, and its "Other" text where that is the
     * last position.
     */
    void logCatch(int species, String otherSpecies, String notes) {
        click(view(R.id.logButton));
        ((Spinner) view(R.id.speciesListSpinner)).setSelection(species);
        ((Spinner) view(R.id.presentationMethodListSpinner)).setSelection(1);
        ((Spinner) view(R.id.lureListSpinner)).setSelection(2);
        // Lets the spinners' selection callbacks run before the text fields are filled.
        idle();
        ((EditText) view(R.id.speciesEditText)).setText(otherSpecies);
        ((EditText) view(R.id.fh_log_edittext_color)).setText("Red");
        ((EditText) view(R.id.fh_log_edittext_notes)).setText(notes);
        click(view(R.id.buttonLogEnter));
    }

    @SuppressWarnings("unchecked")
    List<FHLogItem> stored() {
        return FHApplication.getCurrentApplication().getDatabaseManager().getAllEntities(FHLogItem.class);
    }

    ListView openCatchLog() {
        click(view(R.id.catchLogBarButton));
        ListView list = (ListView) view(R.id.catchLogListView);
        // A ListView makes its row views only during layout, so measuring it and placing it in
        // fixed bounds gives getChildAt rows to read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    FHDialogFragment dialog() {
        // Idles first so that a pending show is committed; a null result means no dialog is up.
        idle();
        return (FHDialogFragment) activity.getFragmentManager().findFragmentByTag(FHDialogFragment.DEFAULT_DIALOG_TAG);
    }

    void answer(String text, int button) {
        FHDialogFragment dialog = dialog();
        ((EditText) dialog.getDialog().findViewById(R.id.textField)).setText(text);
        click(dialog.getDialog().findViewById(button));
    }
}
