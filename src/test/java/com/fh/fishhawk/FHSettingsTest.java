/*
 * Tests of the settings screen and the bar buttons. They cover the GPS logging switch, which is
 * stored in the default shared preferences and asks for location settings when the GPS provider is
 * off. They also cover the position saved on catches while the switch is on, the hidden voice
 * report switch, and the mode button label. GPS state is set through the location manager's
 * shadow.
 */
package com.fh.fishhawk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.fh.fishhawk.database.models.FHLogItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FHSettingsTest extends FHAppTest {

    private void gps(boolean providerOn, Double latitude, Double longitude) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, providerOn);
        // Longitude is unboxed whenever latitude is given, so the two must be passed together.
        if (latitude != null) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
    }

    private boolean stored(String key) {
        // A key that is absent reads as false.
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(key, false);
    }

    private AlertDialog locationAlert() {
        idle();
        DialogFragment alert = (DialogFragment) activity.getFragmentManager().findFragmentByTag("locationAlert");
        // Null when no alert fragment with that tag is being shown.
        return alert == null ? null : (AlertDialog) alert.getDialog();
    }

    @Test
    public void settingsButtonOpensSettingsAndCatchLogButtonTheLog() {
        click(view(R.id.settingsBarButton));
        assertTrue(screen() instanceof FHSettingsFragment);
        // The settings button records fragment id 1, which is read by reflection because there is
        // no getter.
        assertEquals(1, (int) ReflectionHelpers.getField(FHApplication.getCurrentApplication(), "mMainFragmentId"));
        click(view(R.id.catchLogBarButton));
        assertTrue(screen() instanceof FHCatchLogFragment);
    }

    @Test
    public void logGPSSwitchStoresAndShowsItsState() {
        gps(true, null, null);
        click(view(R.id.settingsBarButton));
        // The switch starts off. Turning it on with the provider enabled stores true and shows no
        // alert, and leaving the screen and coming back shows it checked.
        assertFalse(((Switch) view(R.id.logGPSSwitch)).isChecked());
        click(view(R.id.logGPSSwitch));
        assertTrue(stored(FHSettingsFragment.FHGPSSettingKey));
        assertNull(locationAlert());
        click(view(R.id.mainBarButton));
        click(view(R.id.settingsBarButton));
        assertTrue(((Switch) view(R.id.logGPSSwitch)).isChecked());
        click(view(R.id.logGPSSwitch));
        assertFalse(stored(FHSettingsFragment.FHGPSSettingKey));
    }

    @Test
    public void gpsProviderOffShowsLocationAlert() {
        gps(false, null, null);
        click(view(R.id.settingsBarButton));
        click(view(R.id.logGPSSwitch));
        // With the provider off, turning the switch on shows the alert, and its negative button
        // starts nothing.
        click(locationAlert().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Two taps turn the switch off and on again to bring the alert back; its positive button
        // opens the location source settings.
        click(view(R.id.logGPSSwitch));
        click(view(R.id.logGPSSwitch));
        click(locationAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void loggedCatchGetsPositionWhileLogGPSIsOn() {
        gps(true, 44.5, -87.9);
        logCatch(0, null, "");
        click(view(R.id.settingsBarButton));
        click(view(R.id.logGPSSwitch));
        click(view(R.id.mainBarButton));
        logCatch(0, null, "");
        activity.showDialogFragment(100, "Enter Species");
        answer("Perch", FHDialogFragment.POSITIVE_BUTTON_ID);
        answer("", FHDialogFragment.POSITIVE_BUTTON_ID);

        // The catch logged before the switch was on has no position, while the form and dialog
        // catches after it carry the fix.
        assertEquals(0.0, stored().get(0).getLatitude(), 0);
        for (FHLogItem item : stored().subList(1, 3)) {
            assertEquals(44.5, item.getLatitude(), 0);
            assertEquals(-87.9, item.getLongitude(), 0);
        }
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only one GPS location request is registered across both later catches.
        assertEquals(1, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void editKeepsPosition() {
        gps(true, 44.5, -87.9);
        // The setting is written straight to the preferences, so the switch is never tapped in
        // this test.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(FHSettingsFragment.FHGPSSettingKey, true).commit();
        logCatch(0, null, "");
        ListView list = openCatchLog();
        click(list.getChildAt(1).findViewById(R.id.editButton));
        ((EditText) view(R.id.fh_log_edittext_color)).setText("Blue");
        click(view(R.id.buttonLogEnter));
        assertEquals("Blue", stored().get(0).getColor());
        // Saving an edit keeps the coordinates stored with the catch.
        assertEquals(44.5, stored().get(0).getLatitude(), 0);
        assertEquals(-87.9, stored().get(0).getLongitude(), 0);
    }

    @Test
    public void voiceReportSwitchIsHiddenAndStoresItsState() {
        click(view(R.id.settingsBarButton));
        // The switch is hidden but still stores its state when checked.
        assertEquals(View.INVISIBLE, view(R.id.voiceReportSwitch).getVisibility());
        ((Switch) view(R.id.voiceReportSwitch)).setChecked(true);
        assertTrue(stored(FHSettingsFragment.FHVoiceReport));
    }

    @Test
    public void modeButtonFlipsItsLabel() {
        // Each tap flips the label between Peripheral and Receiver.
        click(view(R.id.modeBarButton));
        assertEquals("Peripheral", text(activity.getWindow().getDecorView(), R.id.modeBarButton));
        click(view(R.id.modeBarButton));
        assertEquals("Receiver", text(activity.getWindow().getDecorView(), R.id.modeBarButton));
    }
}
