/*
 * Bound service that owns the WbyBleManager and exposes connect, disconnect and scale commands
 * through a single WBYBinder. Each manager event is first recorded where it arrives, with
 * connection events updating mConnected, then packed into a Message and posted to a Handler on the
 * main looper. The Handler forwards it to whatever callbacks the binder holds at handling time, so
 * events posted while no client is attached are dropped. Unbinding clears the callbacks and
 * destroying the service closes the GATT link.
 */
package com.solverex.ai.bodyfat.scale;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.solverex.ai.bodyfat.entity.AicareUserProfile;
import com.solverex.ai.bodyfat.entity.BodyFatData;
import com.solverex.ai.bodyfat.entity.WeightData;
import com.solverex.ai.bodyfat.utils.AicareBleConfig;
import com.zenvano.hmblelib.BodyMetricsCalculator;
import com.zenvano.hmblelib.UserBody;

/**
 * 体脂秤服务: 持有 WbyBleManager, 绑定方通过 WBYBinder 连接秤和发命令。
 * 秤的事件在主线程转给绑定方设置的回调; 连接状态在事件到达时就记下。
 */
public class WBYService extends Service {

    /**
     * Private message codes; arg1 carries an int or a 1/0 boolean and obj the payload, matching
     * how mManagerCallbacks packs each event.
     */
    private static final int MSG_CONNECTED = 1;
    private static final int MSG_DISCONNECTED = 2;
    private static final int MSG_SERVICES_DISCOVERED = 3;
    private static final int MSG_INDICATION_SUCCESS = 4;
    private static final int MSG_ERROR = 5;
    private static final int MSG_WEIGHT = 6;
    private static final int MSG_SETTING_STATUS = 7;
    private static final int MSG_RESULT = 8;
    private static final int MSG_FAT = 9;
    private static final int MSG_HM_FAT = 10;

    /**
     * One binder instance is returned to every client, so all clients share the same callbacks
     * slot.
     */
    private final WBYBinder mBinder = new WBYBinder();
    private WbyBleManager mBleManager;
    /**
     * Set through the binder, cleared in onUnbind, and read on the main thread when each message
     * is handled.
     */
    private WBYManagerCallbacks mCallbacks;
    /**
     * Recorded on each connect and kept after a disconnect, so getDeviceAddress reports the last
     * target.
     */
    private String mDeviceAddress;
    private boolean mConnected;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Checked at handling time, not at send time, so a message queued before the callbacks
            // were cleared is dropped, while mConnected was still updated.
            if (mCallbacks == null) {
                return;
            }
            switch (msg.what) {
                case MSG_CONNECTED:
                    mCallbacks.onDeviceConnected();
                    break;
                case MSG_DISCONNECTED:
                    mCallbacks.onDeviceDisconnected();
                    break;
                case MSG_SERVICES_DISCOVERED:
                    mCallbacks.onServicesDiscovered();
                    break;
                case MSG_INDICATION_SUCCESS:
                    mCallbacks.onIndicationSuccess();
                    break;
                case MSG_ERROR:
                    mCallbacks.onError((String) msg.obj, msg.arg1);
                    break;
                case MSG_WEIGHT:
                    mCallbacks.getWeightData((WeightData) msg.obj);
                    break;
                case MSG_SETTING_STATUS:
                    mCallbacks.getSettingStatus((AicareBleConfig.SettingStatus) msg.obj);
                    break;
                case MSG_RESULT:
                    mCallbacks.getResult(msg.arg1, (String) msg.obj);
                    break;
                case MSG_FAT:
                    // arg1 is 1 for true, as packed by getFatData below.
                    mCallbacks.getFatData(msg.arg1 == 1, (BodyFatData) msg.obj);
                    break;
                case MSG_HM_FAT:
                    // The two data objects travel in one array because a Message has a single obj
                    // slot; index 0 is the UserBody and index 1 the calculator.
                    Object[] hm = (Object[]) msg.obj;
                    mCallbacks.getHMFatData(msg.arg1 == 1, (UserBody) hm[0], (BodyMetricsCalculator) hm[1]);
                    break;
            }
        }
    };

    private final WBYManagerCallbacks mManagerCallbacks = new WBYManagerCallbacks() {
        @Override
        public void onDeviceConnected() {
            // The flag changes before the message is posted, so isConnected can report the new
            // state before clients hear the event.
            mConnected = true;
            send(MSG_CONNECTED, 0, null);
        }

        @Override
        public void onDeviceDisconnected() {
            mConnected = false;
            send(MSG_DISCONNECTED, 0, null);
        }

        @Override
        public void onServicesDiscovered() {
            send(MSG_SERVICES_DISCOVERED, 0, null);
        }

        @Override
        public void onIndicationSuccess() {
            send(MSG_INDICATION_SUCCESS, 0, null);
        }

        @Override
        public void onError(String message, int errorCode) {
            send(MSG_ERROR, errorCode, message);
        }

        @Override
        public void getWeightData(WeightData weightData) {
            send(MSG_WEIGHT, 0, weightData);
        }

        @Override
        public void getSettingStatus(AicareBleConfig.SettingStatus status) {
            send(MSG_SETTING_STATUS, 0, status);
        }

        @Override
        public void getResult(int type, String result) {
            send(MSG_RESULT, type, result);
        }

        @Override
        public void getFatData(boolean isHistory, BodyFatData fatData) {
            send(MSG_FAT, isHistory ? 1 : 0, fatData);
        }

        @Override
        public void getHMFatData(boolean isComplete, UserBody userBody, BodyMetricsCalculator calculator) {
            send(MSG_HM_FAT, isComplete ? 1 : 0, new Object[]{userBody, calculator});
        }
    };

    private void send(int what, int arg1, Object obj) {
        // obtainMessage takes a Message from the shared pool; arg2 is unused and always 0.
        mHandler.sendMessage(mHandler.obtainMessage(what, arg1, 0, obj));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBleManager = WbyBleManager.getInstance();
        // The manager comes from getInstance and gets this service's callbacks, which record state
        // and post every event to the Handler.
        mBleManager.setGattCallbacks(mManagerCallbacks);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mCallbacks = null;
        // Returning false means onRebind is not called for later binds; since mCallbacks is now
        // null, each new client must call setCallbacks again.
        return false;
    }

    @Override
    public void onDestroy() {
        // 服务结束时释放 GATT, 不再等断开的回调
        mBleManager.closeBluetoothGatt();
        // Without this reset isConnected could stay true on a binder still held after the service
        // is destroyed.
        mConnected = false;
        super.onDestroy();
    }

    public class WBYBinder extends Binder {

        /**
         * 秤的事件交给 callbacks (主线程); null 表示不再接收。
         */
        public void setCallbacks(WBYManagerCallbacks callbacks) {
            mCallbacks = callbacks;
        }

        public void connect(BluetoothDevice device) {
            // The address is stored before connecting so events arriving during the connect can
            // already be labelled with it by clients.
            mDeviceAddress = device.getAddress();
            mBleManager.connect(WBYService.this, device);
        }

        public void disconnect() {
            mBleManager.disconnect();
        }

        public boolean isConnected() {
            // Reflects the last connected or disconnected event from the manager, not a live query
            // of the link.
            return mConnected;
        }

        /**
         * 最近一次 connect 的设备地址。
         */
        public String getDeviceAddress() {
            return mDeviceAddress;
        }

        /**
         * 查询秤的蓝牙版本 (控制命令 0x01), 结果从 getResult(0, ...) 返回。
         */
        public void queryBleVersion() {
            mBleManager.sendCommand((byte) 0x01, (byte) 0);
        }

        /**
         * 同步当前用户: 先发用户编号, 写完后再发用户信息。
         */
        public void syncUser(AicareUserProfile user) {
            mBleManager.prepareUserCommands(user);
        }

        /**
         * 同步日期, 写完后再同步时间。
         */
        public void syncDate() {
            mBleManager.syncDate();
        }

        /**
         * 更新秤上的用户资料。
         */
        public void updateUser(AicareUserProfile user) {
            mBleManager.sendProfile(user);
        }

        /**
         * 把用户资料发给按名称匹配的秤 (BleDataHelper 协议)。
         */
        public void updataHMbleUser(AicareUserProfile user) {
            mBleManager.sendProfileWithCompany(user);
        }
    }
}
