package com.fh.fishhawk.FHBluetoothService;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the probe device, which does not exist here. It lives on Robolectric's Bluetooth
 * shadows: it advertises to the LE scans that the adapter holds, offers the service and
 * characteristics that FHBLEService names, and answers the GATT client as a device does, each
 * answer later on the main looper. Name, address, RSSI, unit codes and readings come from its
 * caller.
 */
public class FHProbeDevice implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    private final BluetoothDevice mDevice;
    private final BluetoothGattService mService = new BluetoothGattService(FHBLEService.FHUUIDServiceFishHawk, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final Set<UUID> mNotifying = new HashSet<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothGatt mGatt;
    private BluetoothGattCallback mClient;
    private boolean mInRange = true;
    private int mRssi;

    public FHProbeDevice(String name, String address) {
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(mDevice).setName(name);
        shadowOf(mDevice).setGattConnectionInterceptor(this);
        for (UUID uuid : FHBLEService.FHCharacteristicList) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            characteristic.addDescriptor(new BluetoothGattDescriptor(FHBLEService.CLIENT_CHAR_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
            mService.addCharacteristic(characteristic);
        }
        for (UUID uuid : FHBLEService.FHCharacteristicListRead) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            // Empty until the caller sets a unit code.
            characteristic.setValue(new byte[0]);
            mService.addCharacteristic(characteristic);
        }
    }

    /**
     * One advertisement, heard by every LE scan that runs now.
     */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            scan.onLeScan(mDevice, mRssi, new byte[0]);
        }
    }

    public void setRssi(int rssi) {
        mRssi = rssi;
        if (mGatt != null) {
            shadowOf(mGatt).setRssi(rssi);
        }
    }

    /**
     * Sets a characteristic's text. A unit code answers the client's next read of it; a reading
     * goes out as a notification once the client has enabled them.
     */
    public void send(UUID uuid, String text) {
        final BluetoothGattCharacteristic characteristic = mService.getCharacteristic(uuid);
        characteristic.setValue(text);
        if (isLinked() && mNotifying.contains(uuid)) {
            mHandler.post(() -> mClient.onCharacteristicChanged(mGatt, characteristic, characteristic.getValue()));
        }
    }

    /**
     * Goes out of range: the link drops, and none comes up until the device is back.
     */
    public void dropLink() {
        mInRange = false;
        if (isLinked()) {
            mGatt.disconnect();
        }
    }

    private boolean isLinked() {
        return mGatt != null && shadowOf(mGatt).isConnected();
    }

    @Override
    public void onNewGattConnection(final BluetoothGatt gatt) {
        mGatt = gatt;
        mNotifying.clear();
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        mClient = shadowGatt.getGattCallback();
        shadowGatt.addDiscoverableService(mService);
        shadowGatt.setRssi(mRssi);
        // The shadow answers at once, inside the client's call; the device answers afterwards.
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                mHandler.post(() -> mClient.onConnectionStateChange(g, status, newState));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                mHandler.post(() -> mClient.onServicesDiscovered(g, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                if (!isLinked()) {
                    return;
                }
                if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    mNotifying.add(descriptor.getCharacteristic().getUuid());
                }
                mHandler.post(() -> mClient.onDescriptorWrite(g, descriptor, status));
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
                if (isLinked()) {
                    mHandler.post(() -> mClient.onCharacteristicRead(g, characteristic, value, status));
                }
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
                if (isLinked()) {
                    mHandler.post(() -> mClient.onReadRemoteRssi(g, rssi, status));
                }
            }
        });
        if (mInRange) {
            // A client closed meanwhile gets no link.
            mHandler.post(() -> {
                if (!shadowGatt.isClosed()) {
                    gatt.connect();
                }
            });
        }
    }
}
