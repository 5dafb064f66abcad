/*
 * Maps one logged catch to an OrmLite table row and also draws it as an entry in a list. OrmLite
 * fills the annotated fields through the no-argument constructor, and the database assigns the id
 * on insert. getView builds the row view and, as a side effect, caches display strings in the
 * m-prefixed fields. getIntent later builds its share text from those cached strings, so it shows
 * the values as of the last getView call on this instance. The edit button looks up the item's
 * list position through the shared FHLogItemManager when it is clicked.
 */
package com.fh.fishhawk.database.models;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fh.fishhawk.FHListItem;
import com.fh.fishhawk.FHMainActivity;
import com.fh.fishhawk.FHNotesDialogFragment;
import com.fh.fishhawk.R;
import com.fh.fishhawk.database.FHLogItemManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.Date;

@DatabaseTable
public class FHLogItem extends Entity implements FHListItem {


    @DatabaseField
    private double latitude;

    @DatabaseField
    private double longitude;

    private String TAG = FHLogItem.class.getSimpleName();

    /**
     * OrmLite assigns this on insert, so it holds the int default of 0 until the row is first
     * created.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String species;

    @DatabaseField
    private double temperature;

    @DatabaseField
    private double speed;

    @DatabaseField
    private double depth;

    @DatabaseField
    private String temperatureUnits;

    @DatabaseField
    private String depthUnits;

    @DatabaseField
    private String speedUnits;

    @DatabaseField
    private String notes;

    /**
     * Every formatting method below dereferences this, so it must be set before any of them is
     * called.
     */
    @DatabaseField
    private Date date;

    @DatabaseField
    private String method;

    @DatabaseField
    private String lure;

    @DatabaseField
    private String color;

    public FHLogItem() {

        //no-args no-op constructor required by ormlite
    }

    /**
     * Copies field by field, id included, so the copy stands for the same database row; object
     * fields such as date are shared references, not cloned.
     */
    public FHLogItem(FHLogItem fhLogItem) {
        this.id = fhLogItem.id;
        this.latitude = fhLogItem.latitude;
        this.longitude = fhLogItem.longitude;
        this.species = fhLogItem.species;
        this.temperature = fhLogItem.temperature;
        this.speed = fhLogItem.speed;
        this.depth = fhLogItem.depth;
        this.temperatureUnits = fhLogItem.temperatureUnits;
        this.depthUnits = fhLogItem.depthUnits;
        this.speedUnits = fhLogItem.speedUnits;
        this.notes = fhLogItem.notes;
        this.date = fhLogItem.date;
        this.method = fhLogItem.method;
        this.lure = fhLogItem.lure;
        this.color = fhLogItem.color;
        this.mDateTime = fhLogItem.mDateTime;
        this.mProbeDepth = fhLogItem.mProbeDepth;
        this.mProbeSpeed = fhLogItem.mProbeSpeed;
        this.mProbeTemp = fhLogItem.mProbeTemp;
        this.mSpecies = fhLogItem.mSpecies;
    }

    /**
     * True only when the ids match and species, notes, method, lure and color are equal;
     * measurements, units, coordinates and date play no part. Those five strings must be non-null
     * on this item, because equals is invoked on them.
     */
    public boolean isValueEqual(FHLogItem other) {
        // every field is compared, even once a difference has been found
        boolean equal = this.id == other.id;
        if (!species.equals(other.species)) equal = false;
        if (!notes.equals(other.notes)) equal = false;
        if (!method.equals(other.method)) equal = false;
        if (!lure.equals(other.lure)) equal = false;
        if (!color.equals(other.color)) equal = false;
        return equal;
    }


    public Date getDate() {
        return date;
    }


    public String getFormattedDate() {
        // A new formatter is built on each call, using the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy");
        return sdf.format(this.date);
    }


    public String getFormattedTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        return sdf.format(this.date);
    }


    public String getFormattedDateFromCurrentDate() {

        // isToday checks against the device's current day, so an item logged today shows only its
        // time and switches to showing its date on later days.
        if (DateUtils.isToday(date.getTime())) {
            return getFormattedTime();
        } else {
            return getFormattedDate();
        }

    }


    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSpecies() {
        return species;
    }

    public void setSpecies(String species) {
        this.species = species;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getDepth() {
        return depth;
    }

    public void setDepth(double depth) {
        this.depth = depth;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getTemperatureUnits() {
        return temperatureUnits;
    }

    public void setTemperatureUnits(String temperatureUnits) {
        this.temperatureUnits = temperatureUnits;
    }

    public String getDepthUnits() {
        return depthUnits;
    }

    public void setDepthUnits(String depthUnits) {
        this.depthUnits = depthUnits;
    }

    public String getSpeedUnits() {
        return speedUnits;
    }

    public void setSpeedUnits(String speedUnits) {
        this.speedUnits = speedUnits;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getLure() {
        return lure;
    }

    public void setLure(String lure) {
        this.lure = lure;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * These are written by getView and read by getIntent, and stay null until getView has run once
     * on this instance.
     */
    private String mSpecies, mProbeDepth, mProbeSpeed, mProbeTemp, mDateTime, mPresentationMethod, mLure, mColor;

    @Override
    public View getView(final Context context, final LayoutInflater inflater, final View convertView) {
        // convertView is ignored, and a fresh view is inflated on every call.
        View v = inflater.inflate(R.layout.itemview_updated_logitem, null);
        TextView speciesLabel = (TextView) v.findViewById(R.id.speciesLabel);
        TextView timeLabel = (TextView) v.findViewById(R.id.timeLabel);
        Button notesButton = (Button) v.findViewById(R.id.notesButton);
        Button editButton = (Button) v.findViewById(R.id.editButton);
        mSpecies = getSpecies();
        // Number and unit are joined with a space, e.g. depth 12.5 with units "ft" gives "12.5
        // ft"; a null unit would print as "null".
        mProbeDepth = String.format("%s %s", getDepth(), getDepthUnits());
        mProbeSpeed = String.format("%s %s", getSpeed(), getSpeedUnits());
        mProbeTemp = String.format("%s %s", getTemperature(), getTemperatureUnits());
        mDateTime = getFormattedTime();
        mPresentationMethod = getMethod();
        mLure = getLure();
        mColor = getColor();

        speciesLabel.setText(mSpecies);
        timeLabel.setText(mDateTime);
        // The context must be an FHMainActivity, or this cast throws ClassCastException.
        final FHMainActivity fhMainActivity = (FHMainActivity) context;

        notesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives this item itself, not a copy.
                FHNotesDialogFragment fragment = FHNotesDialogFragment.newInstance(FHLogItem.this);
                fragment.show(fhMainActivity.getFragmentManager(), "dialog");
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is computed at click time from the shared manager, not when the
                // view was built.
                int logItemPosition = FHLogItemManager.getSharedManager().getLogItemPosition(FHLogItem.this);
                fhMainActivity.logCatch(v, logItemPosition);
            }
        });

        return v;
    }

    @Override
    public Intent getIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "FishHawk Catch Log");
        // Notes are read live from the field, while every other value comes from the strings
        // cached by the last getView call.
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Species: " + mSpecies + "\n Time: " + mDateTime + "\n Presentation Method: " + mPresentationMethod + "\n Lure: " + mLure + "\n Color: " + mColor + "\n Probe Depth: " + mProbeDepth + "\n Probe Speed: " + mProbeSpeed + "\n Probe Temp: " + mProbeTemp + "\n Notes: " + getNotes());

        return shareIntent;
    }

    @Override
    public int getViewType() {
        // The list uses this constant to tell item rows from other row types.
        return FHListItem.FHListviewTypeItem;
    }

}
