/*
 * Shows one saved catch log entry in an alert dialog and lets the user share it as plain text.
 * newInstance flattens an FHLogItem into string arguments, and onCreateDialog reads them back both
 * to fill the layout and to build the share message, so the dialog depends only on those
 * arguments. The Close button gets its background in onStart, once the dialog has been shown.
 */
package com.fh.fishhawk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fh.fishhawk.database.models.FHLogItem;

public class FHNotesDialogFragment extends DialogFragment
{
    private ImageView shareButton;

    /**
     * Each field becomes a string argument under a fixed key that onCreateDialog must read back
     * under the same name; numbers go through Double.toString, so a depth of 12 appears as "12.0".
     */
    public static FHNotesDialogFragment newInstance(FHLogItem fhLogItem)
    {
        FHNotesDialogFragment notesDialogFragment = new FHNotesDialogFragment();

        Bundle args = new Bundle();
        args.putString("date", fhLogItem.getFormattedDate());
        args.putString("time", fhLogItem.getFormattedTime());
        args.putString("species", fhLogItem.getSpecies());
        args.putString("presentmethod", fhLogItem.getMethod());
        args.putString("lure", fhLogItem.getLure());
        args.putString("color", fhLogItem.getColor());
        args.putString("probedepth", Double.toString(fhLogItem.getDepth()));
        args.putString("probedepthunits", fhLogItem.getDepthUnits());
        args.putString("probespeed", Double.toString(fhLogItem.getSpeed()));
        args.putString("probespeedunits", fhLogItem.getSpeedUnits());
        args.putString("probetemp", Double.toString(fhLogItem.getTemperature()));
        args.putString("probetempunits", fhLogItem.getTemperatureUnits());
        args.putString("notes", fhLogItem.getNotes());

        notesDialogFragment.setArguments(args);
        return notesDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
        // Inflates through a LayoutInflater from the application context, while the builder itself
        // is given the activity.
        LayoutInflater layoutInflator = LayoutInflater.from(getActivity().getApplication());
         
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        View layout = layoutInflator.inflate(R.layout.fh_notesdialog, null);
        dialogBuilder.setView(layout);
             
        /* start retaining the instance if there is a rotation */
        setRetainInstance(true); 
        
        /* get the bundled data */
        final String date = getArguments().getString("date");
        final String time = getArguments().getString("time");         
        final String species = getArguments().getString("species");
        final String presentmethod = getArguments().getString("presentmethod");
        final String lure = getArguments().getString("lure");
        final String color = getArguments().getString("color");
        final String probedepth = getArguments().getString("probedepth");
        final String probespeed = getArguments().getString("probespeed");
        final String probetemp = getArguments().getString("probetemp");
        final String notes = getArguments().getString("notes");

        // Units are kept apart from their values and joined with one space below, so "12.0" and
        // "m" become "12.0 m".
        final String probedepthunits = getArguments().getString("probedepthunits");
        final String probespeedunits = getArguments().getString("probespeedunits");
        final String probetempunits = getArguments().getString("probetempunits");

        /* get all of the text views from the layout */
        TextView timeHeader = (TextView) layout.findViewById(R.id.timeheader);
        TextView dateHeader = (TextView) layout.findViewById(R.id.dateheader);
        TextView speciesField =  (TextView) layout.findViewById(R.id.dialogspecies);
        TextView presentMethodField = (TextView) layout.findViewById(R.id.dialogpresentmethod);
        TextView lureField = (TextView) layout.findViewById(R.id.dialoglure);
        TextView colorField = (TextView) layout.findViewById(R.id.dialogcolor);
        TextView probeDepthField = (TextView) layout.findViewById(R.id.dialogprobedepth);
        TextView probeSpeedField = (TextView) layout.findViewById(R.id.dialogprobespeed);
        TextView probeTempField = (TextView)layout.findViewById(R.id.dialogprobetemp);
        TextView notesField = (TextView)layout.findViewById(R.id.dialognotes);
        
        timeHeader.setText(time);
        dateHeader.setText(date);
        speciesField.setText(species);
        presentMethodField.setText(presentmethod);
        lureField.setText(lure);
        colorField.setText(color);
        probeDepthField.setText(probedepth + " " + probedepthunits);
        probeSpeedField.setText(probespeed + " " + probespeedunits);
        probeTempField.setText(probetemp + " " + probetempunits);
        notesField.setText(notes);
        
        /* get reference to the share button */
        shareButton = (ImageView)layout.findViewById(R.id.dialogsharebutton);
		// The listener captures the final argument strings, so the shared text always matches what
		// the dialog displays.
		shareButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The shared body puts each field on its own line, prefixed with a newline and a
				// space, in the order species, time and date, method, lure, color, depth, speed,
				// temperature and notes.
				Log.d("FHLOG ", "Item Click");
				// create the send intent	
				Intent shareIntent = 
			   			new Intent(android.content.Intent.ACTION_SEND);
			 
				//set the type
				shareIntent.setType("text/plain");
		 
				//add a subject
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, 
				   "FishHawk Catch Log");
		 
				//build the body of the message to be shared
				String msg = "Species: " + species + "\n Time: " + time + " " + date + "\n Presentation Method: " + presentmethod + "\n Lure: " + lure + "\n Color: " + color + "\n Probe Depth: " + probedepth + " " + probedepthunits + "\n Probe Speed: " + probespeed + " " + probespeedunits + "\n Probe Temp: " + probetemp + " " + probetempunits + "\n Notes: " + notes;
		 
				//add the message
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
		 
				if(shareIntent != null)
				{
					// createChooser makes the system ask which app should receive the text, titled
					// "Send Log Entry", rather than going to a default app.
					getActivity().startActivity(Intent.createChooser(shareIntent, "Send Log Entry"));
				}
			}
			
		});

        // Close needs no code of its own, because an AlertDialog dismisses itself after any of its
        // buttons is pressed.
        return  dialogBuilder
        		.setPositiveButton("Close",
                		new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) 
                            {
                            }
                        })               
                .create();
    }
    
    @Override
    public void onStart() 
    {
        super.onStart();
        // DialogFragment.onStart shows the dialog, and only after that does getButton return the
        // positive button instead of null.
        AlertDialog d = (AlertDialog)getDialog();
        final Button btn_positive = d.getButton(DialogInterface.BUTTON_POSITIVE);
        btn_positive.setBackgroundResource(R.drawable.blue_touch);
    }    
}
