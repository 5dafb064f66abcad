/*
 * Bridges the BLE service's local broadcasts to one IFHBroadcastReceiver listener.
 * FHBleRegisterBroadcastReceivers subscribes to twelve FHBLEService actions on the process-local
 * LocalBroadcastManager. onReceive then matches each action, copies its extra into the
 * application's FHDataConnectionModel, and forwards a value to the listener. The model is updated
 * before the listener is called, so a listener that reads the model sees the new value. Each
 * register call should be paired with FHBleUnregisterBroadcastReceivers on the same receiver
 * instance.
 */
package com.fh.fishhawk.FHBluetoothService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.fh.fishhawk.FHApplication;

public class FHBleBroadcastReceiver extends BroadcastReceiver {


    /**
     * Listener for every dispatched event; it is set once at construction and never replaced, so
     * it must be non-null by the time a broadcast arrives.
     */
    private IFHBroadcastReceiver mIFHBroadcastReceiver;

    public FHBleBroadcastReceiver(IFHBroadcastReceiver broadcastReceiver) {
        mIFHBroadcastReceiver = broadcastReceiver;

    }

    /**
     * An action that is not added here never reaches onReceive.
     */
    public void FHBleRegisterBroadcastReceivers(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FHBLEService.FHDATA_PROBE_DEPTH_INTENT);
        intentFilter.addAction(FHBLEService.FHDATA_PROBE_SPEED_INTENT);
        intentFilter.addAction(FHBLEService.FHDATA_PROBE_TEMP_INTENT);
        intentFilter.addAction(FHBLEService.FHDATA_SURFACE_SPEED_INTENT);
        intentFilter.addAction(FHBLEService.FHDATA_SURFACE_TEMP_INTENT);
        intentFilter.addAction(FHBLEService.FHDATA_DEPTH_UNITS_INTENT);
        intentFilter.addAction(FHBLEService.FHDATA_SPEED_UNITS_INTENT);
        intentFilter.addAction(FHBLEService.FHDATA_TEMP_UNITS_INTENT);
        intentFilter.addAction(FHBLEService.FHDATA_RSSI_INTENT);
        intentFilter.addAction(FHBLEService.FHSTATUS_CONNECTED_INTENT);
        intentFilter.addAction(FHBLEService.FHSTATUS_DISCONNECTED_INTENT);
        intentFilter.addAction(FHBLEService.FHSTATUS_FISHHAWK_FOUND_INTENT);

        // LocalBroadcastManager delivers only intents sent through the same manager inside this
        // app's process, so the service must broadcast locally for these actions to arrive.
        LocalBroadcastManager.getInstance(context).registerReceiver(this, intentFilter);
    }

    public void FHBleUnregisterBroadcastReceivers(Context context) {
        // Removes every filter this instance registered, undoing the register call above.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions are compared as constant.equals(action), so a null action falls through every
        // branch and nothing happens.
        String action = intent.getAction();
        String mReceivedData;
        int mRssi;
        if (FHBLEService.FHDATA_PROBE_DEPTH_INTENT.equals(action)) {
            // getStringExtra yields null when the extra is absent, and that null is stored in the
            // model and passed on unchanged.
            mReceivedData = intent.getStringExtra(FHBLEService.FHDATA_PROBE_DEPTH);
            FHApplication.getCurrentApplication().getFhDataConnectionModel().setmProbeDepth(mReceivedData);
            mIFHBroadcastReceiver.FHProbeDepth(mReceivedData);
        } else if (FHBLEService.FHDATA_PROBE_SPEED_INTENT.equals(action)) {
            mReceivedData = intent.getStringExtra(FHBLEService.FHDATA_PROBE_SPEED);
            FHApplication.getCurrentApplication().getFhDataConnectionModel().setmProbeSpeed(mReceivedData);
            mIFHBroadcastReceiver.FHProbeSpeed(mReceivedData);
        } else if (FHBLEService.FHDATA_PROBE_TEMP_INTENT.equals(action)) {
            mReceivedData = intent.getStringExtra(FHBLEService.FHDATA_PROBE_TEMP);
            FHApplication.getCurrentApplication().getFhDataConnectionModel().setmProbeTemp(mReceivedData);
            mIFHBroadcastReceiver.FHProbeTemp(mReceivedData);
        } else if (FHBLEService.FHDATA_SURFACE_SPEED_INTENT.equals(action)) {
            mReceivedData = intent.getStringExtra(FHBLEService.FHDATA_SURFACE_SPEED);
            FHApplication.getCurrentApplication().getFhDataConnectionModel().setmSurfaceSpeed(mReceivedData);
            mIFHBroadcastReceiver.FHSurfaceSpeed(mReceivedData);
        } else if (FHBLEService.FHDATA_SURFACE_TEMP_INTENT.equals(action)) {
            mReceivedData = intent.getStringExtra(FHBLEService.FHDATA_SURFACE_TEMP);
            FHApplication.getCurrentApplication().getFhDataConnectionModel().setmSurfaceTemp(mReceivedData);
            mIFHBroadcastReceiver.FHSurfaceTemp(mReceivedData);
        } else if (FHBLEService.FHDATA_DEPTH_UNITS_INTENT.equals(action)) {
            mReceivedData = intent.getStringExtra(FHBLEService.FHDATA_DEPTH_UNITS);
            FHApplication.getCurrentApplication().getFhDataConnectionModel().setmDepthUnits(mReceivedData);
            // Unlike the other data branches, the listener gets the model's converted label rather
            // than the raw extra: setmDepthUnits maps F or an empty value to the feet resource
            // string and anything else to meters, so a raw M arrives as the meters label.
            mIFHBroadcastReceiver.FHDepthUnits(FHApplication.getCurrentApplication().getFhDataConnectionModel().getmDepthUnits());
        } else if (FHBLEService.FHDATA_SPEED_UNITS_INTENT.equals(action)) {
            mReceivedData = intent.getStringExtra(FHBLEService.FHDATA_SPEED_UNITS);
            FHApplication.getCurrentApplication().getFhDataConnectionModel().setmSpeedUnits(mReceivedData);
            mIFHBroadcastReceiver.FHSpeedUnits(mReceivedData);
        } else if (FHBLEService.FHDATA_TEMP_UNITS_INTENT.equals(action)) {
            mReceivedData = intent.getStringExtra(FHBLEService.FHDATA_TEMP_UNITS);
            FHApplication.getCurrentApplication().getFhDataConnectionModel().setmTempUnits(mReceivedData);
            // Same conversion as depth units: F or empty yields the Fahrenheit label, and any
            // other value yields the Celsius label.
            mIFHBroadcastReceiver.FHTempUnits(FHApplication.getCurrentApplication().getFhDataConnectionModel().getmTempUnits());
        } else if (FHBLEService.FHDATA_RSSI_INTENT.equals(action)) {
            // RSSI bypasses the model; a missing extra reads as 0.
            mRssi = intent.getIntExtra(FHBLEService.FHDATA_RSSI, 0);
            mIFHBroadcastReceiver.FHRSSI(mRssi);
        } else if (FHBLEService.FHSTATUS_CONNECTED_INTENT.equals(action)) {
            mIFHBroadcastReceiver.FHConnected();
        } else if (FHBLEService.FHSTATUS_DISCONNECTED_INTENT.equals(action)) {
            // The model is reset to its placeholder readings before the listener runs, so a
            // disconnect handler that reads the model gets the reset values rather than stale
            // ones.
            FHApplication.getCurrentApplication().getFhDataConnectionModel().resetAllData();
            mIFHBroadcastReceiver.FHDisconnected();
        } else if (FHBLEService.FHSTATUS_FISHHAWK_FOUND_INTENT.equals(action)) {
            mIFHBroadcastReceiver.FHFound();
        }
    }
}
