/*
 * Drives the main activity against a simulated probe that advertises at a fixed address. The tests
 * check the opt-in alert, scanning, connecting, readings and unit labels, signal bars,
 * disconnecting, a link that never comes up, and teardown when the app closes. Scanning counts as
 * on while any LE scan callback is registered, and the bar count is read from a private field by
 * reflection. Time moves only through the main looper: idle runs what is due now, while wait
 * advances the clock so that delayed tasks and timers fire.
 */
package com.fh.fishhawk.FHBluetoothService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fh.fishhawk.FHMainActivity;
import com.fh.fishhawk.FHPhoneHost;
import com.fh.fishhawk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FHProbeConnectionTest {

    private static final String ADDRESS = "00:11:22:AA:BB:CC";

    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh device.
     */
    private final FHProbeDevice device = new FHProbeDevice("Fish Hawk X4D", ADDRESS);
    private ActivityController<FHMainActivity> controller;
    private FHMainActivity activity;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void startAndOptIn() {
        controller = FHPhoneHost.start(true, true);
        activity = controller.get();
        // Accepts the alert shown at start; scanning and connecting in these tests come after this
        // tap.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void connect() {
        device.setRssi(-50);
        startAndOptIn();
        device.advertise();
        // Runs every queued task, so the connection has finished by the time connect returns.
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int bars() {
        return ReflectionHelpers.getField(activity.findViewById(R.id.radioView), "radioBar");
    }

    /**
     * The device's clients stay listed from one test to the next.
     */
    private BluetoothGatt newestGatt() {
        // The last entry is the client made by the newest connection attempt.
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    private boolean scanning() {
        return !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
    }

    @Test
    public void bluetoothOffIsToldAndScanStartsOnceOn() {
        // A false second flag starts with Bluetooth off; three seconds after the adapter is
        // enabled, a scan is expected to be running.
        FHPhoneHost.start(true, false);
        assertEquals("Bluetooth IS Off", ShadowToast.getTextOfLatestToast());
        assertFalse(scanning());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        wait(3);
        assertTrue(scanning());
    }

    @Test
    public void advertisingDeviceIsFoundAndConnectedAfterOptIn() {
        device.setRssi(-70);
        startAndOptIn();
        assertEquals("No Fish Hawk Detected, Scanning for connection", ShadowToast.getTextOfLatestToast());
        device.advertise();
        // Only one task runs, so the in-between state can be checked (three bars for -70 and
        // "Connecting") before idle completes the link.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(3, bars());
        assertEquals("Connecting", text(R.id.connectionStatus));
        idle();
        assertEquals("Connected", text(R.id.connectionStatus));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.connectionStatus).getVisibility());
        assertEquals("Disconnect", text(R.id.connectButton));
    }

    @Test
    public void readingsAndUnitCodesAppear() {
        connect();
        device.send(FHBLEService.FHUUIDCharProbeDepth, "12.5");
        device.send(FHBLEService.FHUUIDCharProbeSpeed, "2.1");
        device.send(FHBLEService.FHUUIDCharProbeTemp, "51.3");
        device.send(FHBLEService.FHUUIDCharSurfaceSpeed, "2.4");
        device.send(FHBLEService.FHUUIDCharSurfaceTemp, "60.2");
        device.send(FHBLEService.FHUUIDCharDepthUnits, "F");
        device.send(FHBLEService.FHUUIDCharTempUnits, "C");
        device.send(FHBLEService.FHUUIDCharSpeedUnits, "KPH");
        device.setRssi(-40);
        // Nine seconds lets the screen pick up the sent values, and -40 is expected to show six
        // bars.
        wait(9);
        assertEquals(6, bars());
        assertEquals("12.5", text(R.id.probeDepthTextView));
        assertEquals("2.1", text(R.id.probeSpeedTextView));
        assertEquals("51.3", text(R.id.probeTempTextView));
        assertEquals("2.4", text(R.id.surfaceSpeedTextView));
        assertEquals("60.2", text(R.id.surfaceTempTextView));
        // Unit codes map to labels: F gives the feet label, C gives the Celsius label on both
        // temperature rows, and KPH is shown unchanged on both speed rows.
        assertEquals(activity.getString(R.string.depth_units_feet), text(R.id.probeDepthUnitsLabel));
        assertEquals(activity.getString(R.string.temp_units_c), text(R.id.probeTempUnitsLabel));
        assertEquals(activity.getString(R.string.temp_units_c), text(R.id.surfaceTempUnitsLabel));
        assertEquals("KPH", text(R.id.probeSpeedUnitsLabel));
        assertEquals("KPH", text(R.id.surfaceSpeedUnitsLabel));

        // Changed codes must replace the labels: M gives meters and F gives Fahrenheit.
        device.send(FHBLEService.FHUUIDCharDepthUnits, "M");
        device.send(FHBLEService.FHUUIDCharTempUnits, "F");
        wait(9);
        assertEquals(activity.getString(R.string.depth_units_meters), text(R.id.probeDepthUnitsLabel));
        assertEquals(activity.getString(R.string.temp_units_f), text(R.id.probeTempUnitsLabel));
    }

    @Test
    public void emptyUnitCodesGiveFeetAndFahrenheit() {
        connect();
        // No unit codes are sent, so the labels are expected to show feet and Fahrenheit.
        wait(9);
        assertEquals(activity.getString(R.string.depth_units_feet), text(R.id.probeDepthUnitsLabel));
        assertEquals(activity.getString(R.string.temp_units_f), text(R.id.probeTempUnitsLabel));
    }

    @Test
    public void disconnectResetsScreenAndScansAgain() {
        connect();
        device.send(FHBLEService.FHUUIDCharProbeDepth, "12.5");
        device.send(FHBLEService.FHUUIDCharDepthUnits, "F");
        wait(9);
        activity.findViewById(R.id.connectButton).performClick();
        idle();
        assertEquals("Connect", text(R.id.connectButton));
        // Disconnecting brings back the placeholder depth, the depth_units_fm label and zero bars,
        // and restarts scanning.
        assertEquals("00.0", text(R.id.probeDepthTextView));
        assertEquals(activity.getString(R.string.depth_units_fm), text(R.id.probeDepthUnitsLabel));
        assertEquals(0, bars());
        assertTrue(scanning());
        // After nine more seconds the label is unchanged, so nothing from the old link refreshes
        // the screen.
        wait(9);
        assertEquals(activity.getString(R.string.depth_units_fm), text(R.id.probeDepthUnitsLabel));
    }

    @Test
    public void linkThatNeverComesUpIsTornDownAfter20Seconds() {
        // The device drops its link before connecting, so the connection never comes up.
        device.dropLink();
        connect();
        // Scanning stops while a connection is being attempted.
        assertFalse(scanning());
        BluetoothGatt gatt = newestGatt();
        wait(20);
        // Twenty seconds later the client is expected to be closed and scanning to be back on.
        assertTrue(shadowOf(gatt).isClosed());
        assertTrue(scanning());
    }

    @Test
    public void secondConnectTapReleasesTheFirstClientAndBlink() {
        device.setRssi(-50);
        startAndOptIn();
        device.advertise();
        shadowOf(Looper.getMainLooper()).runOneTask();
        BluetoothGatt first = newestGatt();
        // A second tap while the first attempt is running closes the first client; one second
        // later the new attempt shows as connected.
        activity.findViewById(R.id.connectButton).performClick();
        idle();
        assertTrue(shadowOf(first).isClosed());
        wait(1);
        assertEquals("Connected", text(R.id.connectionStatus));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.connectionStatus).getVisibility());
    }

    @Test
    public void linkLostWhileConnectingStopsTheBlink() {
        device.setRssi(-50);
        startAndOptIn();
        device.advertise();
        // Steps one task at a time so the test stops as soon as the link is up, before later tasks
        // run.
        while (!activity.isBleConnected()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        device.dropLink();
        // Within two seconds of the drop, the status view is hidden and the button reads Connect
        // again.
        wait(2);
        assertEquals(View.GONE, activity.findViewById(R.id.connectionStatus).getVisibility());
        assertEquals("Connect", text(R.id.connectButton));
    }

    private void closeApp() {
        // The manager and its service are read before teardown, because the service is ended by
        // hand below.
        FHCommManager manager = ReflectionHelpers.getField(activity, "mFHCommManager");
        FHBLEService service = ReflectionHelpers.getField(manager, "mFHBLEService");
        controller.pause().stop().destroy();
        // Checks that tearing down the activity unbound the manager's connection.
        assertTrue(shadowOf(activity.getApplication()).getUnboundServiceConnections().contains(manager.mServiceConnection));
        // Android destroys a service once nothing binds it.
        service.onDestroy();
        idle();
    }

    @Test
    public void closingTheAppReleasesScanLinkAndTimers() {
        // Three rounds: scanning only, fully connected, and a connect whose link never comes up.
        // The first round checks that the scan stops, the second that the client is closed, and
        // the last two that no task remains scheduled.
        startAndOptIn();
        closeApp();
        assertFalse(scanning());

        connect();
        BluetoothGatt gatt = newestGatt();
        closeApp();
        assertTrue(shadowOf(gatt).isClosed());
        // Duration.ZERO here means the main looper has nothing scheduled, so no timer outlives the
        // app.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        device.dropLink();
        connect();
        closeApp();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void disconnectBeforeTheServiceIsBoundDoesNothing() {
        // A manager that was never bound has no service; disconnecting must not throw, and it
        // reports not connected.
        FHCommManager manager = new FHCommManager();
        manager.disconnectToDevice();
        assertFalse(manager.isBleConnected());
    }

    @Test
    public void mainScreenKeepsReadingsWhenRecreated() {
        connect();
        device.send(FHBLEService.FHUUIDCharProbeDepth, "12.5");
        device.send(FHBLEService.FHUUIDCharDepthUnits, "M");
        wait(9);
        // recreate builds a new activity, and the depth and meters label are expected to carry
        // over.
        activity = controller.recreate().get();
        assertEquals("12.5", text(R.id.probeDepthTextView));
        assertEquals(activity.getString(R.string.depth_units_meters), text(R.id.probeDepthUnitsLabel));
    }
}
