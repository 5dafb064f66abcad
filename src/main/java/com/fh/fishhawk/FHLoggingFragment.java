/*
 * Shows a catch-log form with species, presentation-method and lure spinners, plus color and notes
 * fields, and turns it into a stored log item. Each spinner is backed by a string-array resource
 * whose last entry reveals a free-text "Other" field. onAttach stores the host activity, which
 * onCreateView then uses for context, focus and navigation. When arguments carry an "FHLOGITEM"
 * position, the form is filled from that stored item, and Save writes an edited copy back only if
 * it differs. Without arguments, Enter builds a new item from the form, the live probe readings,
 * the current time and optionally GPS, then adds it. Both paths copy the form through
 * setUiItemsIntoLogItem.
 */
package com.fh.fishhawk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fh.fishhawk.database.FHLogItemManager;
import com.fh.fishhawk.database.models.FHLogItem;

import java.util.Date;

public class FHLoggingFragment extends Fragment {

    /**
     * Editable copy of mLoggedItem in edit mode; Save fills this copy and compares it against the
     * original, so an untouched form writes nothing.
     */
    private FHLogItem mChangedLoggedItem;
    /**
     * Item read from the shared manager at mLogItemPosition; only set in edit mode, null when
     * creating a new entry.
     */
    private FHLogItem mLoggedItem;
    /**
     * Host activity set in onAttach; supplies the context for adapters and preferences, the
     * focused window for hiding the keyboard, and back or main-fragment navigation.
     */
    private FHMainActivity mMain;
    /**
     * Position passed under "FHLOGITEM"; used both to read the item and as the slot it is saved
     * back to.
     */
    private int mLogItemPosition;

    //Spinners
    private Spinner mSpeciesSpinner;
    private Spinner mPresentationMethodSpinner;
    private Spinner mLureSpinner;
    private Button mEnterButton;
    private Button mCancelButton;
    private EditText mSpeciesOtherEditText;
    private EditText mPresentationMethodOtherEditText;
    private EditText mLureOtherEditText;
    private EditText mColorEditText;
    private EditText mNotesEditText;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_logitem, container, false);

        //Set's up the spinner for the species list
        mSpeciesSpinner = (Spinner) v.findViewById(R.id.speciesListSpinner);
        // Rows come from R.array.species_list; the same array is read again below to map stored
        // text to a position, so both reads see the same entries in the same order.
        ArrayAdapter<CharSequence> speciesAdapter = ArrayAdapter.createFromResource(mMain.getApplicationContext(),
                R.array.species_list, R.layout.spinner_log_item);
        mSpeciesSpinner.setAdapter(speciesAdapter);
        // Free-text species field, toggled by the spinner listener registered near the end of this
        // method.
        mSpeciesOtherEditText = (EditText) v.findViewById(R.id.speciesEditText);

        //Set's up the spinner for the presentation method list
        mPresentationMethodSpinner = (Spinner) v.findViewById(R.id.presentationMethodListSpinner);
        ArrayAdapter<CharSequence> presentationMethodAdapter = ArrayAdapter.createFromResource(mMain.getApplicationContext(),
                R.array.presentation_method_list, R.layout.spinner_log_item);
        mPresentationMethodSpinner.setAdapter(presentationMethodAdapter);
        mPresentationMethodOtherEditText = (EditText) v.findViewById(R.id.presentationMethodEditText);

        //Set's up the spinner for the lure type list
        mLureSpinner = (Spinner) v.findViewById(R.id.lureListSpinner);
        ArrayAdapter<CharSequence> lureAdapter = ArrayAdapter.createFromResource(mMain.getApplicationContext(),
                R.array.lure_type_list, R.layout.spinner_log_item);
        mLureSpinner.setAdapter(lureAdapter);
        mLureOtherEditText = (EditText) v.findViewById(R.id.lureEditText);

        mColorEditText = (EditText) v.findViewById(R.id.fh_log_edittext_color);
        mNotesEditText = (EditText) v.findViewById(R.id.fh_log_edittext_notes);

        mEnterButton = (Button) v.findViewById(R.id.buttonLogEnter);
        mCancelButton = (Button) v.findViewById(R.id.buttonLogCancel);

        // Only the Done action hides the soft keyboard and consumes the event; any other action
        // returns false so the default handling still runs.
        mNotesEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) mMain.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mMain.getCurrentFocus()
                            .getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        //"Enter" button needs to be in 2 places, one for create and the other for update
        //"Cancel" button
        //Check to see if we are loading an old log or if we will be making a new one
        Bundle b = getArguments();
        // Arguments are only present when the activity opens this fragment through logCatch(view,
        // position); a null bundle means a new entry.
        if (b != null) {
            //We are updating an existing log
            mLogItemPosition = b.getInt("FHLOGITEM");
            mLoggedItem =  FHLogItemManager.getSharedManager().getLogItem(mLogItemPosition);
            // Edits go into this copy so the original stays intact for the isValueEqual check on
            // Save.
            mChangedLoggedItem = new FHLogItem(mLoggedItem);

            //Click actions need a position
            //Species
            boolean didItFindTheSpecies = false;
            // Linear search for the stored species; index stops at the first match, or runs out at
            // speciesList.length when nothing matches.
            String [] speciesList = this.getResources().getStringArray(R.array.species_list);
            int index = 0;
            for (; index < speciesList.length; index++) {
                if (speciesList[index].equals(mLoggedItem.getSpecies())) {
                    didItFindTheSpecies = true;
                    break;
                }
            }
            //Found the species configure the spinner correctly
            if (didItFindTheSpecies == false) {
                //Didn't find the species, so set the "Other" section
                index = speciesList.length-1;
                mSpeciesOtherEditText.setVisibility(View.VISIBLE);
                mSpeciesOtherEditText.setText(mLoggedItem.getSpecies());
            }
            // The listener below hides and clears the Other field for every position but the last,
            // so the text set above survives only when this index is the last entry.
            mSpeciesSpinner.setSelection(index);

            //Presentation method
            boolean didItFindThePresentationMethod = false;
            // Same lookup as species, against the presentation-method array and getMethod.
            String [] presentationMethodList = this.getResources().getStringArray(R.array.presentation_method_list);
            index = 0;
            for (; index < presentationMethodList.length; index++) {
                if (presentationMethodList[index].equals(mLoggedItem.getMethod())) {
                    didItFindThePresentationMethod = true;
                    break;
                }
            }
            //Found the method configure the spinner correctly
            if (didItFindThePresentationMethod == false) {
                //Didn't find the method, so set the "Other" section
                index = presentationMethodList.length-1;
                mPresentationMethodOtherEditText.setVisibility(View.VISIBLE);
                mPresentationMethodOtherEditText.setText(mLoggedItem.getMethod());
            }
            mPresentationMethodSpinner.setSelection(index);

            //Lure
            boolean didItFindTheLure = false;
            // Same lookup again, against the lure array and getLure.
            String [] lureList = this.getResources().getStringArray(R.array.lure_type_list);
            index = 0;
            for (; index < lureList.length; index++) {
                if (lureList[index].equals(mLoggedItem.getLure())) {
                    didItFindTheLure = true;
                    break;
                }
            }
            //Found the lure configure the spinner correctly
            if (didItFindTheLure == false) {
                //Didn't find the lure, so set the "Other" section
                index = lureList.length-1;
                mLureOtherEditText.setVisibility(View.VISIBLE);
                mLureOtherEditText.setText(mLoggedItem.getLure());
            }
            mLureSpinner.setSelection(index);

            //Color
            mColorEditText.setText(mLoggedItem.getColor());

            //Notes
            mNotesEditText.setText(mLoggedItem.getNotes());

            // In edit mode the enter button becomes Save and writes to the existing position
            // instead of adding.
            mEnterButton.setText("Save");
            mEnterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Save the changes
                    setUiItemsIntoLogItem(mChangedLoggedItem);
                    // A save happens only when some field differs from the loaded item; in both
                    // cases the screen closes.
                    if (mChangedLoggedItem.isValueEqual(mLoggedItem) == false)
                        FHLogItemManager.getSharedManager().saveLogItem(mChangedLoggedItem, mLogItemPosition);
                    //Return to the previous fragment
                    mMain.onBackPressed();
                }
            });

            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Return to the previous fragment
                    mMain.onBackPressed();
                }
            });




        } else {
            mEnterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // New entry: form text first, then depth, temperature and speed read from
                        // the application's data connection model at the moment Enter is pressed.
                        FHLogItem fhLogItem = new FHLogItem();
                        setUiItemsIntoLogItem(fhLogItem);
                        // getStringLogData turns the "---" or "--.-" no-reading display into 0.0
                        // before storing.
                        fhLogItem.setDepth(getStringLogData(FHApplication.getCurrentApplication()
                                        .getFhDataConnectionModel()
                                        .getmProbeDepth()));
                        fhLogItem.setDepthUnits(FHApplication.getCurrentApplication()
                                        .getFhDataConnectionModel()
                                        .getmDepthUnits());
                        fhLogItem.setTemperature(getStringLogData(FHApplication.getCurrentApplication()
                                        .getFhDataConnectionModel()
                                        .getmProbeTemp()));
                        fhLogItem.setTemperatureUnits(FHApplication.getCurrentApplication()
                                        .getFhDataConnectionModel()
                                        .getmTempUnits());
                        fhLogItem.setSpeed(getStringLogData(FHApplication.getCurrentApplication()
                                        .getFhDataConnectionModel()
                                        .getmProbeSpeed()));
                        fhLogItem.setSpeedUnits(FHApplication.getCurrentApplication()
                                        .getFhDataConnectionModel()
                                        .getmSpeedUnits());
                        // Timestamp is taken at the button press, not when the form opened.
                        fhLogItem.setDate(new Date(System.currentTimeMillis()));
                        // Coordinates are added only when the GPS setting is on; the preference
                        // defaults to false, so an unset preference skips location.
                        if (PreferenceManager.getDefaultSharedPreferences(mMain).getBoolean(FHSettingsFragment.FHGPSSettingKey, false)) {
                            FHLocationManager locationManager = FHLocationManager.sharedManager();
                            fhLogItem.setLatitude(locationManager.getLatitude());
                            fhLogItem.setLongitude(locationManager.getLongitude());
                        }
                        //Insert into Log Database
                        FHLogItemManager.getSharedManager().addLogItem(fhLogItem);
                    // After adding, navigation goes to a fresh main fragment rather than popping
                    // the back stack.
                    mMain.displayMainFragment(null);
                }
            });

            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //This will return to the main fragment
                    mMain.displayMainFragment(null);
                }
            });


        }



        // Read once here so each listener can compare its position against the last index of its
        // array.
        final String [] speiciesListArray = this.getResources().getStringArray(R.array.species_list);
        final String [] presentationMethodListArray = this.getResources().getStringArray(R.array.presentation_method_list);
        final String [] lureListArray = this.getResources().getStringArray(R.array.lure_type_list);
        mSpeciesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The last index means "Other"; e.g. with 6 entries, position 5 enables the field
                // and 0–4 disable it.
                if ((speiciesListArray.length-1) == position) {
                    //Enable the other section
                    mSpeciesOtherEditText.setVisibility(View.VISIBLE);
                    mSpeciesOtherEditText.setAlpha(1.0f);
                    mSpeciesOtherEditText.setEnabled(true);
                } else {
                    //Disable the other section
                    mSpeciesOtherEditText.setVisibility(View.GONE);
                    mSpeciesOtherEditText.setAlpha(0.5f);
                    mSpeciesOtherEditText.setText("");
                    mSpeciesOtherEditText.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mPresentationMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if ((presentationMethodListArray.length-1) == position) {
                    //Enable the other section
                    mPresentationMethodOtherEditText.setVisibility(View.VISIBLE);
                    mPresentationMethodOtherEditText.setAlpha(1.0f);
                    mPresentationMethodOtherEditText.setEnabled(true);
                } else {
                    //Disable the other section
                    mPresentationMethodOtherEditText.setVisibility(View.GONE);
                    mPresentationMethodOtherEditText.setAlpha(0.5f);
                    mPresentationMethodOtherEditText.setText("");
                    mPresentationMethodOtherEditText.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mLureSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if ((lureListArray.length-1) == position) {
                    //Enable the other section
                    mLureOtherEditText.setVisibility(View.VISIBLE);
                    mLureOtherEditText.setAlpha(1.0f);
                    mLureOtherEditText.setEnabled(true);
                } else {
                    //Disable the other section
                    mLureOtherEditText.setVisibility(View.GONE);
                    mLureOtherEditText.setAlpha(0.5f);
                    mLureOtherEditText.setText("");
                    mLureOtherEditText.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return v;
    }


    /**
     * Copies the spinner selections and text fields into the given item, mutates it in place and
     * returns it. A spinner whose selected text is exactly "Other" contributes its free-text field
     * instead; any other selection, including a last entry worded differently, is stored as its
     * label. Both callers ignore the return value.
     */
    private FHLogItem setUiItemsIntoLogItem(FHLogItem fhLogItem) {
        //Species
        String species = mSpeciesSpinner.getSelectedItem().toString();
        if (species.equals("Other")) {
            species = mSpeciesOtherEditText.getText().toString();
            // toString on the field's text already gives "" when empty, so this keeps the stored
            // value "" rather than letting a blank Other field fall back to the label.
            if (TextUtils.isEmpty(species))
                species = "";
        }
        fhLogItem.setSpecies(species);

        //Presentation Method
        String method = mPresentationMethodSpinner.getSelectedItem().toString();
        if (method.equals("Other")) {
            method = mPresentationMethodOtherEditText.getText().toString();
            if (TextUtils.isEmpty(method))
                method = "";
        }
        fhLogItem.setMethod(method);

        //Lure
        String lure = mLureSpinner.getSelectedItem().toString();
        if (lure.equals("Other")) {
            lure = mLureOtherEditText.getText().toString();
            if (TextUtils.isEmpty(lure))
                lure = "";
        }
        fhLogItem.setLure(lure);

        //Color
        String color = mColorEditText.getText().toString();
        if (TextUtils.isEmpty(color))
            color = "";
        fhLogItem.setColor(color);

        //Notes
        String notes = mNotesEditText.getText().toString();
        if (TextUtils.isEmpty(notes))
            notes = "";
        fhLogItem.setNotes(notes);

        return fhLogItem;
    }


    /**
     * "---" and "--.-" mean no reading and become 0.0; any other text is parsed with
     * Double.valueOf, which throws NumberFormatException if the text is not a number, e.g. "12.5"
     * gives 12.5.
     */
    private double getStringLogData(String number) {
        if (number.contentEquals("---") || number.contentEquals("--.-")) {
            return 0.0;
        }
        return Double.valueOf(number);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be FHMainActivity or this cast throws ClassCastException; onAttach runs
        // before onCreateView, so mMain is set by the time the form is built.
        mMain = (FHMainActivity) activity;
    }
}
