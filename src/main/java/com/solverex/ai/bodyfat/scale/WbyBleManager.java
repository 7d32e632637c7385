/*
 * Keeps one GATT connection to a body-fat scale and, once services are discovered, picks one of
 * two paths for it. Devices whose name DeviceNameMatcher accepts go to BleDataHelper, which sends
 * and parses data on the characteristics found by handleServices. All other devices use the FFB0
 * service: writeBytes sends commands on FFB1, and handleNotification turns FFB2 indications into
 * WBYManagerCallbacks calls. Multi-step sequences (user id then user info, date then time, the
 * user list) are chained in onCharacteristicWrite by matching the written value against the stored
 * command, so each write waits for the one before it. connect must run before any write, and the
 * callbacks must be set before events arrive, because they are called without null checks.
 */
package com.solverex.ai.bodyfat.scale;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.solverex.ai.bodyfat.bleprofile.BleManager;
import com.solverex.ai.bodyfat.bleprofile.BleManagerCallbacks;
import com.solverex.ai.bodyfat.entity.AicareUserProfile;
import com.solverex.ai.bodyfat.entity.BodyFatData;
import com.solverex.ai.bodyfat.entity.WeightData;
import com.solverex.ai.bodyfat.utils.AicareBleConfig;
import com.solverex.ai.bodyfat.utils.BleByteUtils;
import com.solverex.ai.hmfat.BleDataHelper;
import com.solverex.ai.hmfat.BleException;
import com.solverex.ai.hmfat.DeviceNameMatcher;
import com.solverex.ai.util.AppLogger;
import com.solverex.ai.util.PrefUtil;
import com.zenvano.hmblelib.BodyMetricsCalculator;
import com.zenvano.hmblelib.Company;
import com.zenvano.hmblelib.UserBody;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A single process-wide instance holds the state for whichever device connect was given last;
 * every field below belongs to that one connection.
 */
public class WbyBleManager implements BleManager  {

    /**
     * Service looked up in onServicesDiscovered for devices that the name matcher rejects; its
     * FFB1 and FFB2 characteristics become the write and notify channels.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
    private static final UUID  NOTIFY_CHAR_UUID = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");

    private static final UUID  WRITE_CHAR_UUID = UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Client Characteristic Configuration Descriptor (0x2902); writing to it tells the
     * peripheral to start sending notifications or indications.
     */
    private static final UUID  CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static WbyBleManager instance;

    private WBYManagerCallbacks callbacks;

    private BluetoothGatt bluetoothGatt;

    private BluetoothDevice bluetoothDevice;

    private Context context;

    private BluetoothGattCharacteristic writeCharacteristic;

    private BluetoothGattCharacteristic notifyCharacteristic;

    /**
     * Created lazily under the class lock with no arguments, so the Context arrives later through
     * connect.
     */
    public static synchronized WbyBleManager getInstance() {
        if (instance == null) {
            instance = new WbyBleManager();
        }
        return instance;
    }

    public void setWbyCallbacks(WBYManagerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void setGattCallbacks(BleManagerCallbacks callbacks) {
        // Throws ClassCastException if the given object does not also implement
        // WBYManagerCallbacks.
        this.setWbyCallbacks((WBYManagerCallbacks) callbacks);
    }

    @Override
    public void connect(Context context, BluetoothDevice device) {
        AppLogger.logInfoTagged(logTag,"BleTAG.connect");
        // Releases any earlier client and clears both characteristic fields first, so later writes
        // cannot reach characteristics of a previous connection.
        closeBluetoothGatt();
        this.bluetoothDevice = device;
        this.context = context;
        // autoConnect is false, so this is a direct attempt; its outcome reaches
        // gattCallback.onConnectionStateChange.
        bluetoothGatt = bluetoothDevice.connectGatt(this.context, false, gattCallback);
        // Resets the retry budget that onConnectionStateChange spends on failed status codes.
        reconnectCount = 0;
    }

    /**
     * 主动断开连接
     */
    @Override
    public void disconnect() {
        AppLogger.logDebugTagged(logTag,"disconnect方法被调用");
        if (bluetoothGatt != null) {
            // Only asks for a disconnect; the client is closed later, when onConnectionStateChange
            // reports STATE_DISCONNECTED.
            bluetoothGatt.disconnect();
        }
    }

    /**
     * Enabling takes two steps: setCharacteristicNotification enables delivery locally, and the
     * ENABLE_INDICATION_VALUE write to the configuration descriptor makes the scale send. The
     * descriptor write completes in onDescriptorWrite, which reports onIndicationSuccess.
     */
    private void enableIndication() {
        AppLogger.logInfoTagged(logTag,"enableAicareIndication");
        bluetoothGatt.setCharacteristicNotification(notifyCharacteristic, true);
        BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        bluetoothGatt.writeDescriptor(descriptor);
        AppLogger.logInfoTagged(logTag,"enableAicareIndication sync.......................");
    }

    @Override
    public void closeBluetoothGatt() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
            writeCharacteristic = null;
            notifyCharacteristic = null;
        }
    }

    private boolean isWriteReady() {
        return writeCharacteristic != null;
    }

    /**
     * Data passed in before FFB1 is found is dropped without any error reaching the caller.
     */
    private void writeBytes(byte[] data) {
        if (isWriteReady()) {
            writeCharacteristic.setValue(data);
            writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            // writeCharacteristic returns false when the write could not be started; nothing is
            // logged then and the sequence in onCharacteristicWrite stops, because no completion
            // will arrive.
            if (bluetoothGatt.writeCharacteristic(writeCharacteristic)) {
                AppLogger.logErrorTagged(logTag,"writeValue: bytes = " + BleByteUtils.byteArrayToString(data));
            }
        }
    }

    public void sendCommand(byte action,byte value){
        // Builds a command with no user profile, carrying only the action and a single value byte.
        writeBytes(AicareBleConfig.buildCommand(action,null,value));
    }

    /**
     * The built commands are kept in fields so that onCharacteristicWrite can recognise their
     * completion by comparing bytes.
     */
    private byte[] userIdCommand;
    private byte[] userInfoCommand;
    private byte[] dateCommand;
    /**
     * 同步用户Id
     */
    public void prepareUserCommands(AicareUserProfile user) {
        // Both commands are built now, but only the id goes out; the info command is sent from
        // onCharacteristicWrite once the id write completes.
        userIdCommand = AicareBleConfig.buildCommand(AicareBleConfig.CMD_SYNC_USER_ID,user,(byte) 0);
        userInfoCommand = AicareBleConfig.buildCommand(AicareBleConfig.CMD_SYNC_USER_INFO,user,(byte) 0);
        sendUserId();
    }



    private void sendUserId(){
        AppLogger.logErrorTagged(logTag,"syncUserId");
        writeBytes(userIdCommand);
    }

    private void sendUserInfo(){
        AppLogger.logErrorTagged(logTag,"syncUserInfo");
        writeBytes(userInfoCommand);

    }

    /**
     * The command is kept in dateCommand so its write completion can be recognised. That
     * completion then triggers sendCommand(CMD_SYNC_TIME, 0).
     */
    public void syncDate(){
        AppLogger.logErrorTagged(logTag,"syncDate");
        dateCommand = AicareBleConfig.buildCommand(AicareBleConfig.CMD_SYNC_DATE,null,(byte) 0);
        writeBytes(dateCommand);
    }

    /**
     * pendingCommands and index form a cursor that onCharacteristicWrite advances one step for
     * each confirmed write.
     */
    private List<byte[]> pendingCommands = new ArrayList<>();

    private int index = 0;
    /**
     * Example with three commands: [0] is written here; confirming [0] sends [1] and confirming
     * [1] sends [2]; confirming [2] (index 2 equals size minus 1) sends sendCommand(2, 0). An
     * empty list writes nothing.
     */
    public void sendUserList(List<AicareUserProfile> list){
        pendingCommands = AicareBleConfig.buildUserListCommands(list);
        index = 0;
        if (pendingCommands.size() != 0) {
            writeBytes(pendingCommands.get(index));

        }
    }

    /**
     * 发送新的用户信息
     * @param user 用户信息
     */
    public void sendProfile(AicareUserProfile user){
        // A single write, not chained to anything in onCharacteristicWrite.
        writeBytes(AicareBleConfig.buildUserProfileCommand(user));
    }

    private AicareUserProfile currentUser;

    /**
     * 发送新的用户信息
     * @param user 用户信息
     */
    public void sendProfileWithCompany(AicareUserProfile user){
        // Stored so that DataHelperListenerImpl.sendUserInfoResult can resend the same profile
        // after a failure.
        currentUser = user;
        try {
            // Goes through BleDataHelper on syncCharacteristic, which only handleServices sets, so
            // this applies to the name-matched path. A BleException is printed and otherwise
            // ignored.
            dataHelper.sendUserInfo("4df14aa9-d9aa-4559-a053-3fc40d29524d",String.valueOf(user.getSex()),user.getAge(),user.getHeight(), Company.KG,syncCharacteristic,bluetoothGatt);
        } catch (BleException e) {
            e.printStackTrace();
        }
    }

    /**
     * parseData returns a map keyed by strings, and each entry goes to one callback. getResult
     * codes: 0 BLE_VERSION, 1 MCU_DATE, 2 MCU_TIME, 3 USER_ID, 4 ADC. HISTORY_DATA and
     * BODY_FAT_DATA both reach getFatData, flagged true and false. Keys not listed are only
     * logged.
     */
    private void handleNotification(byte[] value){
        for (Map.Entry<String, Object> entry : AicareBleConfig.parseData(value).entrySet()) {
            AppLogger.logInfoTagged(logTag,"Aicare map = " + entry.getKey() + "--->" + entry.getValue());
            if (entry.getKey().equals("WEIGHT_DATA")){
                callbacks.getWeightData((WeightData) entry.getValue());
            } else if (entry.getKey().equals("SETTINGS_STATUS")) {
                callbacks.getSettingStatus((AicareBleConfig.SettingStatus) entry.getValue());
            }else if (entry.getKey().equals("BLE_VERSION")) {
                callbacks.getResult(0,String.valueOf(entry.getValue()));
            }else if (entry.getKey().equals("USER_ID")) {
                callbacks.getResult(3,String.valueOf(entry.getValue()));
            }else if (entry.getKey().equals("MCU_DATE")) {
                callbacks.getResult(1,String.valueOf(entry.getValue()));
            }else if (entry.getKey().equals("MCU_TIME")) {
                callbacks.getResult(2,String.valueOf(entry.getValue()));
            }else if (entry.getKey().equals("ADC")) {
                callbacks.getResult(4,String.valueOf(entry.getValue()));
            }else if (entry.getKey().equals("HISTORY_DATA")) {
                callbacks.getFatData(true,(BodyFatData) entry.getValue());
            }else if (entry.getKey().equals("BODY_FAT_DATA")) {
                callbacks.getFatData(false,(BodyFatData) entry.getValue());
            }
        }
    }

    /**
     * The write channel of the name-matched path, used by every BleDataHelper.sendUserInfo call.
     */
    private BluetoothGattCharacteristic syncCharacteristic;


    private BleDataHelper dataHelper;
    private DataHelperListenerImpl dataHelperListener;

    /**
     * Needs the context stored by connect; it runs on each matched discovery and replaces the
     * listener each time.
     */
    private void initDataHelper(){
        dataHelperListener = new DataHelperListenerImpl();
        dataHelper = BleDataHelper.getInstance(context);
        dataHelper.setResultListener(dataHelperListener);
    }

    /**
     * Each service is scanned twice. The first pass subscribes to the characteristic ending in b8;
     * the second stores the one ending in ba as syncCharacteristic and reports onIndicationSuccess
     * without waiting for the subscription to finish.
     */
    private void handleServices(List<BluetoothGattService> services){
        if (services == null){
            return;
        }
        for (BluetoothGattService gattService : services) {

            AppLogger.logErrorTagged(logTag,"service的UUID --->  " + gattService.getUuid().toString());
            List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic : characteristics) {
                String uuid = gattCharacteristic.getUuid().toString();
                AppLogger.logErrorTagged(logTag,"特征值的UUID --->  " + uuid);
                //第一个广播的UUID
                if (uuid.equals("0783b03e-8535-b5a0-7140-a304d2495cb8")) {
                    AppLogger.logWarningTagged(logTag,"找到了广播对象: " + uuid);
                    //订阅广播
                    if(bluetoothGatt == null){
                        // A missing client ends the whole scan, so later services are not
                        // examined.
                        return;
                    }
                    List<BluetoothGattDescriptor> descriptors = gattCharacteristic.getDescriptors();
                    // ENABLE_NOTIFICATION_VALUE is written to the configuration descriptor alone,
                    // as only one GATT write may be pending at a time.
                    for (BluetoothGattDescriptor d : descriptors) {
                        if (CLIENT_CONFIG_UUID.equals(d.getUuid())) {
                            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            bluetoothGatt.writeDescriptor(d);
                        }
                    }
                    bluetoothGatt.setCharacteristicNotification(gattCharacteristic, true);
                    AppLogger.logWarningTagged(logTag,"订阅广播成功! ");
                }
            }
            for (BluetoothGattCharacteristic gattCharacteristic : characteristics) {
                String uuid = gattCharacteristic.getUuid().toString();
                if (uuid.equals("0783b03e-8535-b5a0-7140-a304d2495cba")) {
                    AppLogger.logWarningTagged(logTag,"找到了写入对象: " + uuid);
                    syncCharacteristic = gattCharacteristic;
                    AppLogger.logWarningTagged(logTag,"获取特征值成功! ");
                    callbacks.onIndicationSuccess();
                }
            }
        }
    }

    private final String logTag = "BleTAG";

    //重试次数
    int reconnectCount;
    /**
     * GATT回调
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            //连接成功
            if (status == BluetoothGatt.GATT_SUCCESS) {
                //已经连接Gatt服务器
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Discovery results reach onServicesDiscovered; the device name is saved under
                    // KEY_BLE_NAME for later use.
                    bluetoothGatt.discoverServices();
                    callbacks.onDeviceConnected();
                    PrefUtil.putString("KEY_BLE_NAME", gatt.getDevice().getName());
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {//连接断开
                    AppLogger.logDebugTagged(logTag,"Device disconnected");
                    callbacks.onDeviceDisconnected();
                    // Closing after the callback also clears the characteristics, so writes made
                    // after the disconnect are dropped.
                    closeBluetoothGatt();
                }
            } else {
                AppLogger.logErrorTagged(logTag,"onConnectionStateChange error: (" + status + ")");
                closeBluetoothGatt();
                // Counts 0 to 19 each allow one retry, so 20 reconnects are tried, and the 21st
                // failure in a row reaches onError.
                if(reconnectCount < 20){
                    // Reuses the device and context saved by connect.
                    bluetoothGatt = bluetoothDevice.connectGatt(context, false, gattCallback);
                    reconnectCount++;
                }else{
                    callbacks.onError("Error on connection state change", status);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                AppLogger.logInfoTagged(logTag,"onServicesDiscovered Success");
                AppLogger.logInfoTagged(logTag,"onServicesDiscovered status = " + status);
                List<BluetoothGattService> services = gatt.getServices();

                AppLogger.logInfoTagged(logTag,"onServicesDiscovered services = " + services.size());

                // An empty result starts another discovery, but the empty list is still processed
                // below.
                if(services == null || services.size() == 0){
                    bluetoothGatt.discoverServices();
                }

                //判断是否为需要的设备
                if (DeviceNameMatcher.matches(gatt.getDevice().getName())){
                    initDataHelper();
                    handleServices(services);
                }else {
                    BluetoothGattService wbyService = gatt.getService(SERVICE_UUID);
                    // Setting writeCharacteristic here is what enables writeBytes for this path. A
                    // device without the FFB0 service gets neither channel.
                    if (wbyService != null) {
                        writeCharacteristic = wbyService.getCharacteristic(WRITE_CHAR_UUID);
                        notifyCharacteristic = wbyService.getCharacteristic(NOTIFY_CHAR_UUID);
                    }

                    if (isWriteReady()) {
                        callbacks.onServicesDiscovered();//已经发现服务,并且获取到了对应的读写通道
                        // Runs after onServicesDiscovered has been reported; onIndicationSuccess
                        // follows when the descriptor write completes.
                        enableIndication();
                    }
                }
            } else {
                AppLogger.logErrorTagged(logTag,"onServicesDiscovered error: (" + status + ")");
                callbacks.onError("Error on discovering services", status);
            }
        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Only FFB1 writes drive the sequences below; writes on syncCharacteristic are
                // left to BleDataHelper.
                if (characteristic.getUuid().equals(WRITE_CHAR_UUID)) {
                    byte[] bytes = characteristic.getValue();

                    AppLogger.logInfoTagged(logTag,"onCharacteristicWrite: " + BleByteUtils.byteArrayToString(bytes));

                    if (pendingCommands.size() != 0) {
                        System.out.println("index = " + index);
                        // The guard keeps ++index inside the list; the last confirmed entry
                        // triggers the closing command rather than another entry.
                        if (index < pendingCommands.size() - 1) {
                            if (Arrays.equals(bytes, pendingCommands.get(index))) {
                                writeBytes(pendingCommands.get(++index));
                            }
                        } else {
                            if (Arrays.equals(bytes, pendingCommands.get(index))) {
                                sendCommand((byte) 2, (byte) 0);
                            }
                        }
                    }

                    // Before prepareUserCommands or syncDate run, the stored command is null, and
                    // Arrays.equals with a non-null value gives false, so neither step fires.
                    if (Arrays.equals(bytes,userIdCommand)){
                        sendUserInfo();
                    }
                    if (Arrays.equals(bytes,dateCommand)){
                        sendCommand(AicareBleConfig.CMD_SYNC_TIME,(byte) 0x00);
                    }
                }


            } else {
                AppLogger.logErrorTagged(logTag,"onCharacteristicWrite error: +  (" + status + ")");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] data = characteristic.getValue();
            AppLogger.logInfoTagged(logTag,"onCharacteristicChanged: " + BleByteUtils.byteArrayToString(data));
            // FFB2 data goes to the local parser; any other characteristic is forwarded to
            // BleDataHelper only for name-matched devices.
            if(characteristic.getUuid().equals(NOTIFY_CHAR_UUID)){
                handleNotification(data);
            }else {
                //判断是否为需要的设备
                if (DeviceNameMatcher.matches(gatt.getDevice().getName())){
                    AppLogger.logInfoTagged(logTag,"接收到远程蓝牙设备的信息...");
                    dataHelper.handleNotify(gatt,characteristic);
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // A descriptor write sent by enableIndication or handleServices ends up here.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                AppLogger.logInfoTagged(logTag,"onDescriptorWrite");
                // This also fires for the configuration descriptor written in handleServices, so
                // onIndicationSuccess can be reported more than once.
                callbacks.onIndicationSuccess();
            } else {
                AppLogger.logErrorTagged(logTag,"onDescriptorWrite error: +  (" + status + ")");
                callbacks.onError("Error on writing descriptor", status);
            }
        }
    };

    /**
     * Receives BleDataHelper results for the name-matched path. Most only log; a failed user-info
     * send is resent, and body data goes on to the callbacks.
     */
    private class DataHelperListenerImpl implements BleDataHelper.BleDataResultListener{

        @Override
        public void sendUserInfoResult(boolean isSuccess) {
            AppLogger.logWarningTagged(logTag,"发送个人信息,收到回调: " + isSuccess);

            // Each failed result starts another send with the same currentUser, so repeated
            // failures keep resending.
            if (!isSuccess){
                try {
                    dataHelper.sendUserInfo("4df14aa9-d9aa-4559-a053-3fc40d29524d",String.valueOf(currentUser.getSex()),currentUser.getAge(),currentUser.getHeight(), Company.KG,syncCharacteristic,bluetoothGatt);
                } catch (BleException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void sendCompanyResult(boolean isSuccess) {
            AppLogger.logWarningTagged(logTag,"发送单位,收到回调: " + isSuccess);
        }

        @Override
        public void isMeasuring(boolean isMeasuring) {
            AppLogger.logWarningTagged(logTag,"用户是否正在测量中: " + isMeasuring);
        }

        @Override
        public void getRealTimeWeightData(double weight, Company company) {
            AppLogger.logWarningTagged(logTag,"用户实时的测量体重: " + weight);
            // Company.KG gets one unit label; every other unit gets the second.
            AppLogger.logWarningTagged(logTag,"体重单位: " + (company == Company.KG ? "公斤":"斤"));
        }

        @Override
        public void getLockWeightData(double weight, Company company) {
            AppLogger.logWarningTagged(logTag,"已经锁定用户的测量体重: " + weight);
            AppLogger.logWarningTagged(logTag,"体重单位: " + (company == Company.KG ? "公斤":"斤"));
        }

        @Override
        public void getUserBodyData(UserBody userBody, BodyMetricsCalculator bodyMetricsCalculator, Company company,boolean isComplete) {
            AppLogger.logWarningTagged(logTag,"用户进行了一次完整的测量: " + userBody.toString());
            AppLogger.logWarningTagged(logTag,"本次测量有没有脂肪 -->" + isComplete);

            // Both outcomes are forwarded, with isComplete passed on so the receiver can tell
            // whether fat values were measured.
            if(isComplete){
                callbacks.getHMFatData(isComplete,userBody,bodyMetricsCalculator);
            }else {
                callbacks.getHMFatData(isComplete,userBody,bodyMetricsCalculator);
            }
        }
    }
}
