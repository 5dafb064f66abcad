package com.fh.fishhawk.FHBluetoothService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.fh.fishhawk.FHApplication;

/**
 * Forwards the app's local BLE broadcasts to one IFHBroadcastReceiver after first storing each
 * value in the shared FHDataConnectionModel.
 */
public class FHBleBroadcastReceiver extends BroadcastReceiver {


    private IFHBroadcastReceiver mIFHBroadcastReceiver;

    public FHBleBroadcastReceiver(IFHBroadcastReceiver broadcastReceiver) {
        mIFHBroadcastReceiver = broadcastReceiver;

    }

    /**
     * These action names must match the senders' strings exactly; an action that is not added here
     * never reaches onReceive.
     */
    public void FHBleRegisterBroadcastReceivers(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("fhProbeDepthIntent");
        intentFilter.addAction("fhProbeSpeedIntent");
        intentFilter.addAction("fhProbeTempIntent");
        intentFilter.addAction("fhSurfaceSpeedIntent");
        intentFilter.addAction("fhSurfaceTempIntent");
        intentFilter.addAction("fhDepthUnitsIntent");
        intentFilter.addAction("fhSpeedUnitsIntent");
        intentFilter.addAction("fhTempUnitsIntent");
        intentFilter.addAction("fhRssiIntent");
        intentFilter.addAction("fhStatusConnectedIntent");
        intentFilter.addAction("fhStatusDisconnectedIntent");
        intentFilter.addAction("fhStatusFoundIntent");

        // LocalBroadcastManager delivers only in-process broadcasts. onReceive then runs on the
        // main thread, so listener callbacks may update views directly.
        LocalBroadcastManager.getInstance(context).registerReceiver(this, intentFilter);
    }

    /**
     * Pass this same instance; unregistering removes every action registered above in one call.
     */
    public void FHBleUnregisterBroadcastReceivers(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String mReceivedData;
        int mRssi;
        // In each branch the model is written before the listener is called, so a listener that
        // reads the model sees the new value.
        if ("fhProbeDepthIntent".equals(action)) {
            mReceivedData = intent.getStringExtra("fhProbeDepth");
            FHApplication.getCurrentApplication().getFhDataConnectionModel().setmProbeDepth(mReceivedData);
            mIFHBroadcastReceiver.FHProbeDepth(mReceivedData);
        } else if ("fhProbeSpeedIntent".equals(action)) {
            mReceivedData = intent.getStringExtra("fhProbeSpeed");
            FHApplication.getCurrentApplication().getFhDataConnectionModel().setmProbeSpeed(mReceivedData);
            mIFHBroadcastReceiver.FHProbeSpeed(mReceivedData);
        } else if ("fhProbeTempIntent".equals(action)) {
            mReceivedData = intent.getStringExtra("fhProbeTemp");
            FHApplication.getCurrentApplication().getFhDataConnectionModel().setmProbeTemp(mReceivedData);
            mIFHBroadcastReceiver.FHProbeTemp(mReceivedData);
        } else if ("fhSurfaceSpeedIntent".equals(action)) {
            mReceivedData = intent.getStringExtra("fhSurfaceSpeed");
            FHApplication.getCurrentApplication().getFhDataConnectionModel().setmSurfaceSpeed(mReceivedData);
            mIFHBroadcastReceiver.FHSurfaceSpeed(mReceivedData);
        } else if ("fhSurfaceTempIntent".equals(action)) {
            mReceivedData = intent.getStringExtra("fhSurfaceTemp");
            FHApplication.getCurrentApplication().getFhDataConnectionModel().setmSurfaceTemp(mReceivedData);
            mIFHBroadcastReceiver.FHSurfaceTemp(mReceivedData);
        } else if ("fhDepthUnitsIntent".equals(action)) {
            mReceivedData = intent.getStringExtra("fhDepthUnits");
            FHApplication.getCurrentApplication().getFhDataConnectionModel().setmDepthUnits(mReceivedData);
            // Depth units go to the listener as the model's resource label, not the raw extra,
            // unlike speed units.
            mIFHBroadcastReceiver.FHDepthUnits(FHApplication.getCurrentApplication().getFhDataConnectionModel().getmDepthUnits());
        } else if ("fhSpeedUnitsIntent".equals(action)) {
            mReceivedData = intent.getStringExtra("fhSpeedUnits");
            FHApplication.getCurrentApplication().getFhDataConnectionModel().setmSpeedUnits(mReceivedData);
            mIFHBroadcastReceiver.FHSpeedUnits(mReceivedData);
        } else if ("fhTempUnitsIntent".equals(action)) {
            mReceivedData = intent.getStringExtra("fhTempUnits");
            FHApplication.getCurrentApplication().getFhDataConnectionModel().setmTempUnits(mReceivedData);
            // Temperature units are also sent as the model's label, e.g. a raw "F" becomes the
            // temp_units_f string.
            mIFHBroadcastReceiver.FHTempUnits(FHApplication.getCurrentApplication().getFhDataConnectionModel().getmTempUnits());
        } else if ("fhRssiIntent".equals(action)) {
            // A missing extra reads as 0.
            mRssi = intent.getIntExtra("fhRssi", 0);
            mIFHBroadcastReceiver.FHRSSI(mRssi);
        } else if ("fhStatusConnectedIntent".equals(action)) {
            mIFHBroadcastReceiver.FHConnected();
        } else if ("fhStatusDisconnectedIntent".equals(action)) {
            // Cleared before the listener runs, so the disconnect handler sees the placeholder
            // values.
            FHApplication.getCurrentApplication().getFhDataConnectionModel().resetAllData();
            mIFHBroadcastReceiver.FHDisconnected();
        } else if ("fhStatusFoundIntent".equals(action)) {
            mIFHBroadcastReceiver.FHFound();
        }
    }
}
