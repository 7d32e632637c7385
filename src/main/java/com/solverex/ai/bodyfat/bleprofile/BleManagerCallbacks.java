/*
 * Connection lifecycle events of one GATT link, extended by WBYManagerCallbacks with scale data
 * and relayed to the main thread by WBYService.
 */
package com.solverex.ai.bodyfat.bleprofile;

/**
 * GATT 连接的事件。
 */
public interface BleManagerCallbacks {

    void onDeviceConnected();

    void onDeviceDisconnected();

    /**
     * 已发现服务并拿到读写通道。
     */
    void onServicesDiscovered();

    /**
     * 指示/通知已打开, 可以和设备交互。
     */
    void onIndicationSuccess();

    void onError(String message, int errorCode);
}
