package com.fh.fishhawk;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.fh.fishhawk.FHBluetoothService.FHBLEService;
import com.fh.fishhawk.FHBluetoothService.FHProbeDevice;
import com.fh.fishhawk.database.DatabaseManager;
import com.fh.fishhawk.database.FHLogItemManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.ForType;

import java.util.Arrays;

/**
 * Stand-in for the phone: Robolectric hosts the app here. It starts FHMainActivity as the launcher
 * does, binds FHBLEService as Android does, answers the permission request as the system's dialog
 * does, and prints what the screen shows. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class FHPhoneHost {

    /**
     * Starts the app in a new process, with the phone's Bluetooth on or off; allow answers the
     * permission dialog with "Allow" or "Deny".
     */
    public static ActivityController<FHMainActivity> start(boolean allow, boolean bluetoothOn) {
        FHApplication app = FHApplication.getCurrentApplication();
        newProcess();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        // Robolectric hands a ServiceConnection the service's binder only when told which one.
        FHBLEService service = Robolectric.setupService(FHBLEService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FHBLEService.class), service.onBind(null));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<FHMainActivity> controller = Robolectric.buildActivity(FHMainActivity.class, launch).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        if (request != null) {
            // The system's permission dialog takes the request, and answers it.
            shadowOf(controller.get()).getNextStartedActivity();
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (allow) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
            }
            controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * A new process: the app's singletons start empty.
     */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(FHLogItemManager.class, "sharedManager", null);
        ReflectionHelpers.setStaticField(FHLocationManager.class, "locationmanager", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /**
     * The open dialog's title and message, then the main screen's button, status, readings and
     * unit labels.
     */
    public static String screen(FHMainActivity activity) {
        StringBuilder out = new StringBuilder();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("[dialog] ").append(shadowOf(dialog).getTitle()).append("\n  ")
                    .append(shadowOf(dialog).getMessage()).append("\n");
        }
        int[] ids = {R.id.connectButton, R.id.connectionStatus,
                R.id.probeDepthTextView, R.id.probeDepthUnitsLabel,
                R.id.probeSpeedTextView, R.id.probeSpeedUnitsLabel,
                R.id.probeTempTextView, R.id.probeTempUnitsLabel,
                R.id.surfaceSpeedTextView, R.id.surfaceSpeedUnitsLabel,
                R.id.surfaceTempTextView, R.id.surfaceTempUnitsLabel, R.id.versionLabel};
        for (int id : ids) {
            TextView view = (TextView) activity.findViewById(id);
            if (view != null && view.isShown()) {
                out.append(activity.getResources().getResourceEntryName(id)).append(": ")
                        .append(view.getText()).append("\n");
            }
        }
        return out.toString();
    }

    /**
     * Robolectric's back press only finishes the activity; Android's pops the fragment back stack
     * first. robolectric.properties puts this shadow in force.
     */
    @Implements(Activity.class)
    public static class BackPress extends ShadowActivity {
        @RealObject
        private Activity mActivity;

        @Implementation
        protected void onBackPressed() {
            reflector(Direct.class, mActivity).onBackPressed();
        }

        @ForType(Activity.class)
        interface Direct {
            @org.robolectric.util.reflector.Direct
            void onBackPressed();
        }
    }

    @Test
    public void run() {
        FHProbeDevice device = new FHProbeDevice("Fish Hawk X4D", "00:11:22:AA:BB:CC");
        device.setRssi(-60);
        FHMainActivity activity = start(true, true).get();
        device.advertise();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(screen(activity));
    }
}
