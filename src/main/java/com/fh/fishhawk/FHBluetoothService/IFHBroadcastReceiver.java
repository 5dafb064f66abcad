/*
 * Callbacks a screen implements to receive BLE readings as strings, signal strength as an int, and
 * connection status events from FHBleBroadcastReceiver.
 */
package com.fh.fishhawk.FHBluetoothService;

public interface IFHBroadcastReceiver {

    void FHProbeDepth(String text);

    void FHProbeSpeed(String text);

    void FHProbeTemp(String text);

    void FHSurfaceSpeed(String text);

    void FHSurfaceTemp(String text);

    void FHDepthUnits(String text);

    void FHSpeedUnits(String text);

    void FHTempUnits(String text);

    void FHRSSI(int rssi);

    void FHConnected();

    void FHDisconnected();

    void FHFound();

    void FHConnectionFailed();

    void FHReceiveProbeData();
}
