/*
 * Holds the bound FHBLEService and forwards connection commands to it. The service reference is
 * set only when mServiceConnection reports a binding, so until then every method either does
 * nothing or returns false.
 */
package com.fh.fishhawk.FHBluetoothService;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class FHCommManager {


    private FHBLEService mFHBLEService;

    /**
     * Pass this to bindService; on binding it unwraps the LocalBinder and calls init before any
     * command can reach the service.
     */
    public ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            FHBLEService.LocalBinder mLocalBinder = (FHBLEService.LocalBinder) iBinder;
            mFHBLEService = mLocalBinder.getService();
            mFHBLEService.init();
        }

        public void onServiceDisconnected(ComponentName componentName) {
        }

    };

    public void connectToDevice() {
        if (mFHBLEService != null) {
            mFHBLEService.connect();
        }
    }

    public void disconnectToDevice() {
        if (mFHBLEService != null) {
            mFHBLEService.disconnect();
            // Discovery restarts immediately after disconnecting.
            mFHBLEService.discover();
        }
    }

    public boolean isBleConnected() {
        if (mFHBLEService != null) {
            return mFHBLEService.getIsBleConnected();
        } else {
            return false;
        }
    }

    public boolean isBleAddress() {
        if (mFHBLEService != null) {
            return mFHBLEService.getIsAddressFound();
        } else {
            return false;
        }
    }
}
