package com.solverex.ai.bodyfat.bleprofile;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * 一台 BLE 设备的 GATT 连接: 连接、断开、关闭, 事件交给 {@link BleManagerCallbacks}。
 */
public interface BleManager {

    void setGattCallbacks(BleManagerCallbacks callbacks);

    void connect(Context context, BluetoothDevice device);

    void disconnect();

    void closeBluetoothGatt();
}
