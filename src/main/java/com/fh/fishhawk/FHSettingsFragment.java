/*
 * Settings screen with switches for logging GPS positions and for voice reports, each kept in the
 * default SharedPreferences under a public key. Stored values are read when the fragment is
 * constructed, shown on the switches and written back on every change. Turning GPS logging on
 * while location is off shows a dialog whose positive answer opens the system location settings.
 * The voice report switch and its label are hidden but still wired.
 */
package com.fh.fishhawk;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

public class FHSettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, DialogInterface.OnClickListener
{
    public static final String FHGPSSettingKey = "LogGPSKey";
    public static final String FHVoiceReport = "VoiceReportKey";

    public Switch logGPSSwitch;
    public Switch voiceReportSwitch;

    /**
     * Preferences are read at construction, before any view exists; a missing key counts as off.
     */
    private SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(FHApplication.getCurrentApplication());
    private SharedPreferences.Editor editor = settings.edit();
    private boolean GPSOn = settings.getBoolean(FHGPSSettingKey, false);
    private boolean voiceReportOn = settings.getBoolean(FHVoiceReport, false);

    @Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState)
	{
        View rootView = inflator.inflate(R.layout.fragment_settings, container, false);

        voiceReportSwitch = (Switch) rootView.findViewById(R.id.voiceReportSwitch);
        voiceReportSwitch.setVisibility(View.INVISIBLE);

        TextView voiceReportLabel = (TextView) rootView.findViewById(R.id.voiceReportLabel);
        voiceReportLabel.setVisibility(View.INVISIBLE);


        logGPSSwitch = (Switch) rootView.findViewById(R.id.logGPSSwitch);
        logGPSSwitch.setChecked(GPSOn);

        /* setup voice reporting switch */
        setVoiceReportingEnabled(voiceReportOn);

        // Listeners are attached only after the switches get their stored states, so those first
        // setChecked calls do not fire onCheckedChanged; the value put by setVoiceReportingEnabled
        // stays uncommitted in the editor until the next change.
        voiceReportSwitch.setOnCheckedChangeListener(this);
        logGPSSwitch.setOnCheckedChangeListener(this);

		return rootView;
	}

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked)
    {
        // Each switch stores its state, and commit writes it.
        if(button != logGPSSwitch && button == voiceReportSwitch)
        {
            setVoiceReportingEnabled(isChecked);
        }
        else if(button == logGPSSwitch)
        {
            editor.putBoolean(FHGPSSettingKey, isChecked);
            GPSOn = isChecked;
            // A position can only be logged with the GPS provider on.
            if(GPSOn && !FHLocationManager.sharedManager().getIsEnabled())
            {
                FHLocationAlertDialogFragment.newInstance(this).show(getFragmentManager(), "locationAlert");
            }
        }

        editor.commit();
    }

    /**
     * Puts the value into the editor and checks the switch, leaving the commit to the caller; when
     * called from onCheckedChanged the switch already has that state, so setChecked does not fire
     * the listener again.
     */
    public void setVoiceReportingEnabled(boolean state)
    {
        editor.putBoolean(FHVoiceReport, state);
        voiceReportOn = state;
        voiceReportSwitch.setChecked(voiceReportOn);
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The negative answer leaves location off and GPS logging still stored as on.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                break;

            case DialogInterface.BUTTON_POSITIVE:
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                break;
        }
    }
}
