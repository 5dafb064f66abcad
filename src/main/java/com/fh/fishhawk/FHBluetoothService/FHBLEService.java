/*
 * Runs a bound Android service that finds a Bluetooth LE sensor by its advertised name, connects
 * to it as a GATT client and passes its readings to the app as local broadcasts. init() waits
 * until the adapter is on, then scans; a name match stores the device address, and a client then
 * calls connect(), which stops the scan and opens GATT with a 20 second retry check. Once services
 * are discovered, notification descriptors are written one at a time, each write's callback
 * starting the next. Only after the last write is the connected status sent and a 3 second polling
 * loop started. That loop reads the three unit characteristics in turn and, after each full round,
 * the signal strength, while depth, temperature and speed values arrive by notification.
 */
package com.fh.fishhawk.FHBluetoothService;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FHBLEService extends Service {

    private static String TAG = "FHBLEService";

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    /**
     * Action names of the local broadcasts; the three status actions carry no extras.
     */
    public final static String FHSTATUS_CONNECTED_INTENT = "fhStatusConnectedIntent";
    public final static String FHSTATUS_DISCONNECTED_INTENT = "fhStatusDisconnectedIntent";
    public final static String FHSTATUS_FISHHAWK_FOUND_INTENT = "fhStatusFoundIntent";

    /**
     * Each data action is paired with the extra key its value is put under; every value is the
     * characteristic's string, except RSSI, which is an int.
     */
    public final static String FHDATA_PROBE_DEPTH_INTENT = "fhProbeDepthIntent";
    public final static String FHDATA_PROBE_DEPTH = "fhProbeDepth";
    public final static String FHDATA_PROBE_TEMP_INTENT = "fhProbeTempIntent";
    public final static String FHDATA_PROBE_TEMP = "fhProbeTemp";
    public final static String FHDATA_PROBE_SPEED_INTENT = "fhProbeSpeedIntent";
    public final static String FHDATA_PROBE_SPEED = "fhProbeSpeed";
    public final static String FHDATA_SURFACE_TEMP_INTENT = "fhSurfaceTempIntent";
    public final static String FHDATA_SURFACE_TEMP = "fhSurfaceTemp";
    public final static String FHDATA_SURFACE_SPEED_INTENT = "fhSurfaceSpeedIntent";
    public final static String FHDATA_SURFACE_SPEED = "fhSurfaceSpeed";
    public final static String FHDATA_SPEED_UNITS_INTENT = "fhSpeedUnitsIntent";
    public final static String FHDATA_SPEED_UNITS = "fhSpeedUnits";
    public final static String FHDATA_TEMP_UNITS_INTENT = "fhTempUnitsIntent";
    public final static String FHDATA_TEMP_UNITS = "fhTempUnits";
    public final static String FHDATA_DEPTH_UNITS_INTENT = "fhDepthUnitsIntent";
    public final static String FHDATA_DEPTH_UNITS = "fhDepthUnits";
    public final static String FHDATA_RSSI_INTENT = "fhRssiIntent";
    public final static String FHDATA_RSSI = "fhRssi";

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private String mBluetoothAddress;
    private BluetoothDevice mDevice;
    private IBinder mBinder = new LocalBinder();
    private boolean mIsRssiTimeout = false;

    //GATT service, characteristic and descriptor UUIDs
    public final static UUID CLIENT_CHAR_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    final static UUID FHUUIDServiceFishHawk = UUID.fromString("E76297BB-B541-41EC-9E9C-AB47BF579CFD");
    final static UUID FHUUIDCharProbeDepth = UUID.fromString("76290A61-3350-4F8C-8EBA-D861A8E73F8C");
    final static UUID FHUUIDCharSurfaceTemp = UUID.fromString("A92F9D83-CAFC-4186-883F-32ABA4C7B48F");
    final static UUID FHUUIDCharSurfaceSpeed = UUID.fromString("8D1E4BC6-93EF-4342-9619-4542C4DFAD6F");
    final static UUID FHUUIDCharProbeTemp = UUID.fromString("52038187-66B7-44D2-8C3E-9D7F6AEEA262");
    final static UUID FHUUIDCharProbeSpeed = UUID.fromString("5E0A2ECC-BB9E-4553-8E6A-3F323C55C7AC");

    final static UUID FHUUIDCharSpeedUnits = UUID.fromString("A06D0AE3-6199-4406-AE36-1C0DC95CDD84");
    final static UUID FHUUIDCharTempUnits = UUID.fromString("8DC43239-95B5-4FE2-95D3-4CC3F66655EA");
    final static UUID FHUUIDCharDepthUnits = UUID.fromString("DF3D5E6F-5E33-44A1-B883-63A5A64A4E37");

    /**
     * Characteristics that push their values; each one gets notifications enabled after service
     * discovery.
     */
    final static UUID[] FHCharacteristicList = new UUID[]{
            FHBLEService.FHUUIDCharProbeDepth,
            FHBLEService.FHUUIDCharSurfaceTemp,
            FHBLEService.FHUUIDCharSurfaceSpeed,
            FHBLEService.FHUUIDCharProbeTemp,
            FHBLEService.FHUUIDCharProbeSpeed,
    };

    /**
     * Characteristics polled by reads; the READ_* state values double as indexes into the list
     * built from this array, so it must hold exactly three entries.
     */
    final static UUID[] FHCharacteristicListRead = new UUID[]{
            FHBLEService.FHUUIDCharSpeedUnits,
            FHBLEService.FHUUIDCharDepthUnits,
            FHBLEService.FHUUIDCharTempUnits,
    };


    /**
     * Pending client configuration writes, taken from the front, one for each onDescriptorWrite
     * callback.
     */
    List<BluetoothGattDescriptor> mBluetoothGattWriteDescriptorQueue;
    List<BluetoothGattCharacteristic> mBluetoothGattReadCharQueue;
    /**
     * Index of the next read in mBluetoothGattReadCharQueue, cycling 0, 1, 2.
     */
    private int mCurrentReadState;
    private final int READ_SPEED_UNITS = 0;
    private final int READ_DEPTH_UNITS = 1;
    private final int READ_TEMP_UNITS = 2;
    /**
     * Created along with the service, so posted runnables run on the main thread's looper rather
     * than on the thread that delivers GATT callbacks.
     */
    private Handler mReadCharacteristicHandler = new Handler();
    private Handler mCheckBleHandlerEnabled = new Handler();
    private Handler mCheckBleConnectionTime = new Handler();

    /**
     * Set and cleared only by the connection state callback; read by getIsBleConnected and by the
     * 20 second connection check.
     */
    private boolean isBleConnected = false;

    private BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Service discovery starts here, and onServicesDiscovered carries the setup on from
            // there.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d(TAG, "onConnectionStateChange : connected");
                mBluetoothGatt.discoverServices();
                isBleConnected = true;
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.d(TAG, "onConnectionStateChange : disconnecting");
                // Clearing the address makes getIsAddressFound false, and makes connect() without
                // an argument show the no-device toast until a scan matches again.
                sendDisconnectedStatus();
                mBluetoothAddress = null;
                isBleConnected = false;
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                Log.d(TAG, "onConnectionStateChange : connecting");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // The read queue is only built here; reads begin after the last notification
            // descriptor write is acknowledged, so no read competes with those writes.
            setupCharacteristicReadQueued();
            setupCharacteristicNotificationsQueued();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            // Values are treated as text decoded from byte 0 onward.
            String lCharData = characteristic.getStringValue(0);
            if (characteristic.getUuid().equals(FHUUIDCharDepthUnits)) {
                Log.d(TAG, "onCharacteristicRead : FHUUIDCharDepthUnits : Data " + lCharData);
                sendDepthUnitsData(lCharData);
                // Each completed unit read schedules the next read 3 s later, which keeps the
                // polling loop alive; a read that matches none of the three UUIDs ends the loop.
                setupReadHandler();
            } else if (characteristic.getUuid().equals(FHUUIDCharTempUnits)) {
                Log.d(TAG, "onCharacteristicRead : FHUUIDCharTempUnits : Data " + lCharData);
                sendTempUnitsData(lCharData);
                setupReadHandler();
            } else if (characteristic.getUuid().equals(FHUUIDCharSpeedUnits)) {
                Log.d(TAG, "onCharacteristicRead : FHUUIDCharSpeedUnits : Data " + lCharData);
                sendSpeedUnitsData(lCharData);
                setupReadHandler();
            } else {
                Log.d(TAG, "onCharacteristicRead : Undetermined UUID");
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            String lCharData = characteristic.getStringValue(0);
            // Notified values are forwarded as they arrive, one broadcast per change, with no
            // polling.
            if (characteristic.getUuid().equals(FHUUIDCharProbeDepth)) {
                Log.d(TAG, "onCharacteristicChanged : FHUUIDCharProbeDepth : Data " + lCharData);
                sendProbeDepthData(lCharData);
            } else if (characteristic.getUuid().equals(FHUUIDCharProbeSpeed)) {
                Log.d(TAG, "onCharacteristicChanged : FHUUIDCharProbeSpeed : Data " + lCharData);
                sendProbeSpeedData(lCharData);
            } else if (characteristic.getUuid().equals(FHUUIDCharProbeTemp)) {
                Log.d(TAG, "onCharacteristicChanged : FHUUIDCharProbeTemp : Data " + lCharData);
                sendProbeTempData(lCharData);
            } else if (characteristic.getUuid().equals(FHUUIDCharSurfaceSpeed)) {
                Log.d(TAG, "onCharacteristicChanged : FHUUIDCharSurfaceSpeed : Data " + lCharData);
                sendSurfaceSpeedData(lCharData);
            } else if (characteristic.getUuid().equals(FHUUIDCharSurfaceTemp)) {
                Log.d(TAG, "onCharacteristicChanged : FHUUIDCharSurfaceTemp : Data " + lCharData);
                sendSurfaceTempData(lCharData);
            } else {
                Log.d(TAG, "onCharacteristicChanged : Undetermined UUID");
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // Every acknowledged write, whatever its status, triggers the next queued one, so only
            // one descriptor write is outstanding at a time.
            writeDescriptorQueueItem();
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            // Reached at the end of each polling round, because readCharacteristicQueueItem
            // requests RSSI after the temperature units read.
            sendRssisData(rssi);
        }
    };

    /**
     * A notification needs both the local setCharacteristicNotification call and a write of the
     * sensor's client configuration descriptor. The local calls are made at once for all five
     * characteristics, while the descriptor writes are queued.
     */
    private void setupCharacteristicNotificationsQueued() {
        mBluetoothGattWriteDescriptorQueue = new ArrayList<BluetoothGattDescriptor>();
        BluetoothGattService lService = mBluetoothGatt.getService(FHUUIDServiceFishHawk);
        for (UUID charCase : FHBLEService.FHCharacteristicList) {
            BluetoothGattCharacteristic lChar = lService.getCharacteristic(charCase);
            mBluetoothGatt.setCharacteristicNotification(lChar, true);
            BluetoothGattDescriptor descriptor = lChar.getDescriptor(CLIENT_CHAR_CONFIG_UUID);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGattWriteDescriptorQueue.add(descriptor);
        }
        // Starts the write chain; the remaining items are sent from onDescriptorWrite.
        writeDescriptorQueueItem();

    }

    /**
     * Sends the head of the queue and removes it. An empty queue means every write has been
     * acknowledged, so the connection is announced and polling starts. Example: five descriptors
     * give five writes, and the sixth call, made from the fifth onDescriptorWrite, lands in the
     * else branch.
     */
    private void writeDescriptorQueueItem() {
        if (mBluetoothGattWriteDescriptorQueue.size() > 0) {
            mBluetoothGatt.writeDescriptor(mBluetoothGattWriteDescriptorQueue.get(0));
            mBluetoothGattWriteDescriptorQueue.remove(0);
        } else {
            sendConnectedStatus();
            setupReadHandler();
        }
    }

    /**
     * Resets the cycle to index 0 and fills the list in FHCharacteristicListRead order; this runs
     * on every service discovery, so a reconnect starts again from speed units.
     */
    private void setupCharacteristicReadQueued() {
        mBluetoothGattReadCharQueue = new ArrayList<BluetoothGattCharacteristic>();
        mCurrentReadState = READ_SPEED_UNITS;
        BluetoothGattService lService = mBluetoothGatt.getService(FHUUIDServiceFishHawk);
        for (UUID charCase : FHBLEService.FHCharacteristicListRead) {
            BluetoothGattCharacteristic lChar = lService.getCharacteristic(charCase);
            mBluetoothGattReadCharQueue.add(lChar);
        }
    }

    /**
     * Issues one read and advances the index 0 → 1 → 2 → 0. On the wrap from 2 it also requests
     * RSSI, so a full round is speed units, depth units, temp units, then RSSI.
     */
    private void readCharacteristicQueueItem() {
        mBluetoothGatt.readCharacteristic(mBluetoothGattReadCharQueue.get(mCurrentReadState));
        if (mCurrentReadState == READ_SPEED_UNITS)
            mCurrentReadState = READ_DEPTH_UNITS;
        else if (mCurrentReadState == READ_DEPTH_UNITS)
            mCurrentReadState = READ_TEMP_UNITS;
        else if (mCurrentReadState == READ_TEMP_UNITS) {
            mCurrentReadState = READ_SPEED_UNITS;
            mBluetoothGatt.readRemoteRssi();
        }
    }

    /**
     * The next read follows 3 s after the trigger; since each read response schedules the next, a
     * round of three reads takes at least 9 s.
     */
    private void setupReadHandler(){
        mReadCharacteristicHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                readCharacteristicQueueItem();
            }
        }, 3000);
    }

    /**
     * Bound clients get the LocalBinder and call init(), connect() and the getters directly on
     * this instance.
     */
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public boolean getIsBleConnected() {
        return isBleConnected;
    }

    /**
     * True from a scan match until a disconnect callback clears the address.
     */
    public boolean getIsAddressFound() {
        return mBluetoothAddress != null;
    }

    private void sendConnectedStatus() {
        Intent intent = new Intent(FHSTATUS_CONNECTED_INTENT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendFoundStatus() {
        Intent intent = new Intent(FHSTATUS_FISHHAWK_FOUND_INTENT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendDisconnectedStatus() {
        Intent intent = new Intent(FHSTATUS_DISCONNECTED_INTENT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendProbeDepthData(String pData) {
        Intent intent = new Intent(FHDATA_PROBE_DEPTH_INTENT);
        intent.putExtra(FHDATA_PROBE_DEPTH, pData);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendProbeTempData(String pData) {
        Intent intent = new Intent(FHDATA_PROBE_TEMP_INTENT);
        intent.putExtra(FHDATA_PROBE_TEMP, pData);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendProbeSpeedData(String pData) {
        Intent intent = new Intent(FHDATA_PROBE_SPEED_INTENT);
        intent.putExtra(FHDATA_PROBE_SPEED, pData);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendSurfaceTempData(String pData) {
        Intent intent = new Intent(FHDATA_SURFACE_TEMP_INTENT);
        intent.putExtra(FHDATA_SURFACE_TEMP, pData);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendSurfaceSpeedData(String pData) {
        Intent intent = new Intent(FHDATA_SURFACE_SPEED_INTENT);
        intent.putExtra(FHDATA_SURFACE_SPEED, pData);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendTempUnitsData(String pData) {
        Intent intent = new Intent(FHDATA_TEMP_UNITS_INTENT);
        intent.putExtra(FHDATA_TEMP_UNITS, pData);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendSpeedUnitsData(String pData) {
        Intent intent = new Intent(FHDATA_SPEED_UNITS_INTENT);
        intent.putExtra(FHDATA_SPEED_UNITS, pData);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendDepthUnitsData(String pData) {
        Intent intent = new Intent(FHDATA_DEPTH_UNITS_INTENT);
        intent.putExtra(FHDATA_DEPTH_UNITS, pData);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendRssisData(int pData) {
        Intent intent = new Intent(FHDATA_RSSI_INTENT);
        intent.putExtra(FHDATA_RSSI, pData);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Gives clients in the same process this service instance itself.
     */
    public class LocalBinder extends Binder {
        public FHBLEService getService() {
            return FHBLEService.this;
        }
    }

    private final String FISHHAWK_DEVICE_NAME = "Fish Hawk X4D";

    /**
     * Called for every advertisement seen. Nothing here stops the scan, so a match can broadcast
     * the found status and RSSI many times and overwrite the stored address, until connect() calls
     * stopLeScan.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            String newDeviceInfo = device.getName() + "\n" + device.getAddress();
            Log.d(TAG, "BLE Scan for device:" + newDeviceInfo);
            // Advertisements without a name or address are skipped.
            if (device.getName() != null && device.getAddress() != null) {
                // The comparison is exact and case-sensitive against FISHHAWK_DEVICE_NAME.
                if (device.getName().contentEquals(FISHHAWK_DEVICE_NAME)) {
                    sendRssisData(rssi);
                    mBluetoothAddress = device.getAddress();
                    sendFoundStatus();
                }
            }
        }
    };

    /**
     * Checks every 3 s while Bluetooth is off, re-posting itself until it is on, then starts
     * scanning once.
     */
    private void checkBleEnabledHandler() {
        mCheckBleHandlerEnabled.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mBluetoothAdapter.isEnabled())
                    checkBleEnabledHandler();
                else
                    discover();
            }
        }, 3000);
    }

    /**
     * Must run before discover, connect or stopLeScan, which all use mBluetoothAdapter; with no
     * adapter, nothing further is started.
     */
    public void init() {
        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Device Not Supported", Toast.LENGTH_LONG).show();
        } else if (!mBluetoothAdapter.isEnabled()) {
            Toast.makeText(this, "Bluetooth IS Off", Toast.LENGTH_SHORT).show();
            checkBleEnabledHandler();
        } else {
            Log.d(TAG, "Bluetooth Init Complete");
            discover();
        }
    }

    /**
     * The scan has no timeout of its own and runs until stopLeScan is called, which connect() and
     * onDestroy do.
     */
    public void discover() {
        mBluetoothAdapter.startLeScan(this.mLeScanCallback);
    }

    public void stopLeScan() {
        mBluetoothAdapter.stopLeScan(this.mLeScanCallback);
    }

    /**
     * Twenty seconds after a connect attempt, if the flag is still false, the client is dropped
     * and scanning restarts so a fresh match can be connected. If the connection came up in time,
     * nothing happens. Posted on mCheckBleHandlerEnabled, so onDestroy removes it.
     */
    private void setupConnectionHandler() {
        mCheckBleHandlerEnabled.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Connection Status Handler: Execution");
                if (!isBleConnected) {
                    if (mBluetoothGatt != null) {
                        Log.d(TAG, "Connection Status Handler: No Connection on request, stop and discover to connect");
                        mBluetoothGatt.disconnect();
                        mBluetoothGatt.close();
                        discover();
                    }
                }
            }
        }, 20000);
    }

    /**
     * With autoConnect true, the stack keeps the attempt open instead of failing fast, so the 20 s
     * check is what turns a stalled attempt back into scanning.
     */
    public void connect(String pAddress) {
        if (pAddress != null) {
            Log.d(TAG, "Connecting to remote device");
            stopLeScan();
            mDevice = mBluetoothAdapter.getRemoteDevice(pAddress);
            // A client from an earlier connect is released before the new one is made.
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
            }
            mBluetoothGatt = mDevice.connectGatt(this, true, mBluetoothGattCallback);
            setupConnectionHandler();
        } else {
            Toast.makeText(this, "No Fish Hawk Detected, Scanning for connection", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the address from the latest scan match; if that is null, only the toast is shown and no
     * attempt is made.
     */
    public void connect() {
        connect(mBluetoothAddress);
    }

    /**
     * Only requests the disconnect. The client stays open until the next connect() or onDestroy
     * closes it, and the state callback sends the disconnected broadcast.
     */
    public void disconnect() {
        mBluetoothGatt.disconnect();
    }

    /**
     * Once nothing binds the service: scanning stops, the GATT client is released and posted work
     * is dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBluetoothAdapter != null) {
            stopLeScan();
        }
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        mReadCharacteristicHandler.removeCallbacksAndMessages(null);
        mCheckBleHandlerEnabled.removeCallbacksAndMessages(null);
    }

    /**
     * START_STICKY asks the system to recreate the service if its process is killed while it is
     * started; the intent is not otherwise used.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
