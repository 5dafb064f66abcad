/*
 * Robolectric tests that start the app through FHPhoneHost and check the first screen. With
 * permissions allowed, the opt-in dialog opens over a main screen that shows a Connect button and
 * zeroed readings. With permissions denied, the permissions dialog opens instead.
 */
package com.fh.fishhawk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FHStartTest {

    @Test
    public void startShowsOptInOverDisconnectedMainScreen() {
        // Permissions are allowed and Bluetooth is on; get() returns the started activity after
        // start has idled the main looper.
        FHMainActivity activity = FHPhoneHost.start(true, true).get();
        assertEquals("Opt-In to allow Bluetooth Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("Connect", text(activity, R.id.connectButton));
        assertEquals("00.0", text(activity, R.id.probeDepthTextView));
        assertEquals("00.0", text(activity, R.id.surfaceTempTextView));
        assertEquals(activity.getString(R.string.depth_units_fm), text(activity, R.id.probeDepthUnitsLabel));
        assertEquals(activity.getString(R.string.temp_units_cf), text(activity, R.id.surfaceTempUnitsLabel));
    }

    @Test
    public void refusedPermissionsShowPermissionsDialog() {
        FHPhoneHost.start(false, true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App Needs Permissions Granted", shadowOf(dialog).getTitle());
    }

    /**
     * Reads a view's current text; the id must name a TextView in the activity's layout.
     */
    static String text(FHMainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
