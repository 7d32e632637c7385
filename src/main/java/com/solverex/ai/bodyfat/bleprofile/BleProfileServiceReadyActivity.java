/*
 * Base screen class for scale pages: it binds WBYService through the application context in
 * onCreate, scans for scales with BluetoothAdapter.startLeScan, and connects to a chosen address
 * through the service binder. Service events arrive on the main thread through mCallbacks.
 * mCallbacks turns each connection event into onStateChanged, using the address of the last
 * connect, and passes each data event to an abstract hook. The base onStateChanged stops any scan
 * once connected, so overrides should call super. onDestroy must undo both the receiver
 * registration and the binding made in onCreate.
 */
package com.solverex.ai.bodyfat.bleprofile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.solverex.ai.bodyfat.entity.BodyFatData;
import com.solverex.ai.bodyfat.entity.WeightData;
import com.solverex.ai.bodyfat.scale.WBYManagerCallbacks;
import com.solverex.ai.bodyfat.scale.WBYService;
import com.solverex.ai.bodyfat.utils.AicareBleConfig;
import com.solverex.ai.framework.BaseTaskFragment;
import com.solverex.ai.hmfat.DeviceNameMatcher;
import com.zenvano.hmblelib.BodyMetricsCalculator;
import com.zenvano.hmblelib.UserBody;

/**
 * 体脂秤页面的基类 (Fragment): 绑定 WBYService, 扫描秤, 通过服务连接, 并把秤的事件转给子类。
 * <p>
 * onStateChanged 的第一个参数是设备地址, 第二个是状态: 1 已连接, 0 已断开, 2 已发现服务, 3 指示已打开。
 */
public abstract class BleProfileServiceReadyActivity extends BaseTaskFragment {

    /**
     * State codes given to onStateChanged, one per connection event; errors go to onError instead
     * and carry no state.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_SERVICES_DISCOVERED = 2;
    public static final int STATE_INDICATION_SUCCESS = 3;

    /**
     * 请求打开蓝牙, 结果回到 onActivityResult。
     */
    protected static final int REQUEST_ENABLE_BT = 47;

    /**
     * FFB0 体脂秤在广播里带的 16 位服务 UUID。
     */
    private static final int SCALE_SERVICE_UUID16 = 0xFFB0;

    /**
     * Null until the service connects and again after onServiceDisconnected; startConncet and
     * isDeviceConnected check it before use.
     */
    private WBYService.WBYBinder mBinder;
    /**
     * Tracks only scans started here, so startScan never starts a second scan with the same
     * callback.
     */
    private boolean mScanning;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The callbacks are attached before the subclass hook runs, so every event the service
            // relays from then on reaches this class; a null binder is still passed to
            // onServiceBinded.
            mBinder = (WBYService.WBYBinder) service;
            if (mBinder != null) {
                mBinder.setCallbacks(mCallbacks);
            }
            onServiceBinded(mBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // onServiceDisconnected runs only when the connection to the service is lost
            // unexpectedly, not on unbindService.
            mBinder = null;
            onServiceUnbinded();
        }
    };

    private final WBYManagerCallbacks mCallbacks = new WBYManagerCallbacks() {
        @Override
        public void onDeviceConnected() {
            // The address is whatever the binder last connected to, not a value carried by the
            // event.
            onStateChanged(mBinder.getDeviceAddress(), STATE_CONNECTED);
        }

        @Override
        public void onDeviceDisconnected() {
            onStateChanged(mBinder.getDeviceAddress(), STATE_DISCONNECTED);
        }

        @Override
        public void onServicesDiscovered() {
            onStateChanged(mBinder.getDeviceAddress(), STATE_SERVICES_DISCOVERED);
        }

        @Override
        public void onIndicationSuccess() {
            onStateChanged(mBinder.getDeviceAddress(), STATE_INDICATION_SUCCESS);
        }

        @Override
        public void onError(String message, int errorCode) {
            BleProfileServiceReadyActivity.this.onError(message, errorCode);
        }

        @Override
        public void getWeightData(WeightData weightData) {
            onGetWeightData(weightData);
        }

        @Override
        public void getSettingStatus(AicareBleConfig.SettingStatus status) {
            onGetSettingStatus(status);
        }

        @Override
        public void getResult(int type, String result) {
            onGetResult(type, result);
        }

        @Override
        public void getFatData(boolean isHistory, BodyFatData fatData) {
            onGetFatData(isHistory, fatData);
        }

        @Override
        public void getHMFatData(boolean isComplete, UserBody userBody, BodyMetricsCalculator calculator) {
            onGetHMFatData(isComplete, userBody, calculator);
        }
    };

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Nothing here filters repeats, so getAicareDevice can be called many times for the
            // same scale during one scan.
            if (isScale(device, scanRecord)) {
                getAicareDevice(device, rssi);
            }
        }
    };

    private final BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to ERROR, and the TURNING_ON and TURNING_OFF states match
            // neither branch.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                bluetoothStateOn();
            } else if (state == BluetoothAdapter.STATE_OFF) {
                bluetoothStateOff();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both registration and binding use the application context, so onDestroy must unregister
        // and unbind through that same context.
        getApplicationContext().registerReceiver(mBluetoothStateReceiver,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        getApplicationContext().bindService(new Intent(getApplicationContext(), WBYService.class),
                mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getApplicationContext().unregisterReceiver(mBluetoothStateReceiver);
        // Clearing the callbacks first stops the service from relaying further events into this
        // object once it is being destroyed.
        if (mBinder != null) {
            mBinder.setCallbacks(null);
        }
        getApplicationContext().unbindService(mServiceConnection);
    }

    /**
     * 广播名称按 DeviceNameMatcher 匹配, 或广播数据的 16 位服务 UUID 列表里有 FFB0。
     */
    private static boolean isScale(BluetoothDevice device, byte[] scanRecord) {
        if (DeviceNameMatcher.matches(device.getName())) {
            return true;
        }
        if (scanRecord == null) {
            return false;
        }
        // 广播数据由 [长度][类型][数据] 段组成, 类型 0x02/0x03 是小端的 16 位 UUID 列表
        int i = 0;
        // Each pass reads one section whose first byte is its length; a zero length byte marks
        // padding and ends the walk. Example: 03 03 B0 FF gives end 3 and type 0x03, and the pair
        // at indexes 2..3 reads B0 | FF<<8 = 0xFFB0, a match.
        while (i + 1 < scanRecord.length && scanRecord[i] != 0) {
            // Clamping end to the last index keeps a truncated final section from reading past the
            // array; a UUID pair that would cross end is skipped by the j + 1 <= end test.
            int end = Math.min(i + (scanRecord[i] & 0xFF), scanRecord.length - 1);
            int type = scanRecord[i + 1] & 0xFF;
            if (type == 0x02 || type == 0x03) {
                for (int j = i + 2; j + 1 <= end; j += 2) {
                    if (((scanRecord[j] & 0xFF) | (scanRecord[j + 1] & 0xFF) << 8) == SCALE_SERVICE_UUID16) {
                        return true;
                    }
                }
            }
            // The next section starts right after this one's last byte.
            i = end + 1;
        }
        return false;
    }

    protected boolean isBLEEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware without Bluetooth, which counts as disabled
        // here.
        return adapter != null && adapter.isEnabled();
    }

    protected boolean isDeviceConnected() {
        return mBinder != null && mBinder.isConnected();
    }

    /**
     * 请用户打开蓝牙。
     */
    protected void showBLEDialog() {
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
    }

    /**
     * 开始扫描, 找到的秤交给 getAicareDevice。蓝牙未打开或已在扫描时不做什么。
     */
    protected void startScan() {
        if (!isBLEEnabled() || mScanning) {
            return;
        }
        mScanning = true;
        BluetoothAdapter.getDefaultAdapter().startLeScan(mLeScanCallback);
    }

    protected void stopScan() {
        if (mScanning) {
            mScanning = false;
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                adapter.stopLeScan(mLeScanCallback);
            }
        }
    }

    /**
     * 停止扫描并通过服务连接这个地址的秤; 服务未绑定或已连接时不做什么。
     */
    protected void startConncet(String address) {
        if (mBinder == null || isDeviceConnected()) {
            return;
        }
        // Scanning stops before connecting; the address must be a valid hardware address or
        // getRemoteDevice throws IllegalArgumentException.
        stopScan();
        mBinder.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
    }

    protected void bluetoothStateOn() {
    }

    /**
     * 蓝牙关闭后扫描也随之停止。
     */
    protected void bluetoothStateOff() {
        // Resetting the flag lets startScan begin a new scan once Bluetooth is on again; no
        // stopLeScan call is made.
        mScanning = false;
    }

    /**
     * @param address 秤的地址
     * @param state   1 已连接, 0 已断开, 2 已发现服务, 3 指示已打开
     */
    public void onStateChanged(String address, int state) {
        if (state == STATE_CONNECTED) {
            // Stopping here covers a connection reached by any path, not only through
            // startConncet.
            stopScan();
        }
    }

    protected abstract void onServiceBinded(WBYService.WBYBinder binder);

    protected abstract void onServiceUnbinded();

    /**
     * 扫描到一台秤。
     */
    protected abstract void getAicareDevice(BluetoothDevice device, int rssi);

    public abstract void onError(String msg, int errorCode);

    public abstract void onGetWeightData(WeightData weightData);

    public abstract void onGetSettingStatus(AicareBleConfig.SettingStatus settingStatus);

    /**
     * @param resultType 0 蓝牙版本, 1 日期, 2 时间, 3 用户编号, 4 阻抗
     */
    public abstract void onGetResult(int resultType, String result);

    public abstract void onGetFatData(boolean isHistory, BodyFatData fatData);

    /**
     * isStabilized receives the service's isComplete flag unchanged.
     */
    public abstract void onGetHMFatData(boolean isStabilized, UserBody hMbleUser, BodyMetricsCalculator calculator);
}
