/*
 * Talks to a BLE body-composition scale. It encodes the user's profile into a 16-byte frame,
 * writes it to a GATT characteristic, and resends it from a background thread until the scale
 * confirms it. Incoming notifications go to handleNotify, which joins 8-byte pieces into a frame,
 * decodes readings with BleFrameCodec and reports them to the single BleDataResultListener. The
 * sex, age and height stored by sendUserInfo are reused to compute body composition, so readings
 * that arrive before any profile is sent use null sex and zero age and height. userInfoSent and
 * retryCount are shared between the notify path and the resend thread.
 */
package com.solverex.ai.hmfat;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.solverex.ai.util.AppLogger;
import com.zenvano.hmblelib.BodyCompositionCalculator;
import com.zenvano.hmblelib.BodyMetricsCalculator;
import com.zenvano.hmblelib.Company;
import com.zenvano.hmblelib.UserBody;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BleDataHelper {

    private static BleDataHelper instance;
    /**
     * Holds the first 8-byte piece of a frame between notifications; null means no partial frame
     * is pending.
     */
    private byte[] receiveBuffer = null;
    private Context context;
    private BleDataResultListener listener;
    /**
     * Set true by a 0x81 reply with status 0; the resend thread checks it to decide whether to
     * send again.
     */
    private boolean userInfoSent;
    /**
     * Resends left for the current profile; the resend thread counts it down, and it is restored
     * to 3 when that thread stops or the scale confirms.
     */
    private int retryCount = 3;
    /**
     * Profile from the last accepted sendUserInfo call, reused when body readings are turned into
     * a UserBody.
     */
    private String sex;
    private int age;
    private int height;
    private String userId;

    private BleDataHelper(Context context) {
        this.context = context;
    }

    /**
     * The Context given on the first call is the one kept; later calls return the same object and
     * ignore their argument.
     */
    public static BleDataHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BleDataHelper(context);
        }
        return instance;
    }

    /**
     * 设置监听回调接口
     */
    public void setResultListener(BleDataResultListener listener) {
        // Only one listener is held: a new call replaces the previous one, and every callback is
        // skipped while it is null.
        this.listener = listener;
    }

    /**
     * 发送个人信息到蓝牙
     */
    public void sendUserInfo(final String userId, final String sex, final int age, final int height, final Company company, final BluetoothGattCharacteristic characteristic, final BluetoothGatt blueGatt) throws BleException {
        if (userId == null || "".equals(userId)) {
            throw new BleException("userid 参数错误");
        }
        // Rejected only when both are null; if just one is null the checks pass but writeData
        // sends nothing.
        if (characteristic == null && blueGatt == null) {
            throw new BleException("characteristic或blueGatt为null");
        }
        if (sex == null || "".equals(sex)) {
            throw new BleException("sex为null");
        }
        if (age <= 0 || height <= 0) {
            throw new BleException("参数错误");
        }
        if (company == null) {
            throw new BleException("Company为null");
        }
        this.userId = userId;
        this.sex = sex;
        this.age = age;
        this.height = height;
        // Each send waits for its own confirmation.
        userInfoSent = false;
        // sex must be a numeric string or parseInt throws NumberFormatException. Age and height
        // are cast to byte, so values above 127 are sent as their low 8 bits; height 170 becomes
        // 0xAA.
        byte bSex = (byte) Integer.parseInt(sex);
        byte bAge = (byte) age;
        byte bHeight = (byte) height;
        byte bUnit = (company == Company.KG) ? (byte) 0 : (byte) 1;
        // Only the last two characters of userId are sent, each as its low 8 bits, so userId needs
        // at least two characters or charAt throws. For example "1024" sends '2' and '4' (0x32,
        // 0x34).
        byte bUserId2 = (byte) userId.charAt(userId.length() - 2);
        byte bUserId1 = (byte) userId.charAt(userId.length() - 1);
        //	F5 01 sex age height userId2 userId1 unit 00 ... 00 checksum
        AppLogger.logInfoTagged("hmble", "准备发送个人信息到蓝牙");
        writeData(BleFrameCodec.buildUserInfoPacket(bSex, bAge, bHeight, bUserId2, bUserId1, bUnit), characteristic, blueGatt);

        // 1秒后仍未收到发送成功的回复则重发，最多重试3次
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    if (userInfoSent || retryCount <= 0) {
                        retryCount = 3;
                        return;
                    } else {
                        retryCount--;
                    }
                    sendUserInfo(userId, sex, age, height, company, characteristic, blueGatt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Writes only when both the characteristic and the GATT are present; otherwise it returns
     * without logging anything.
     */
    private void writeData(byte[] data, BluetoothGattCharacteristic characteristic, BluetoothGatt blueGatt) {
        if (characteristic != null && blueGatt != null) {
            characteristic.setValue(data);
            blueGatt.writeCharacteristic(characteristic);
            AppLogger.logInfoTagged("hmble", "已经将数据发送到蓝牙");
            AppLogger.logWarningTagged("hmble", "发送的信息为: " + bytesToHex(data));
        }
    }

    /**
     * 处理蓝牙返回的结果数据，以F5开头的8字节包需等待拼接
     * <p>
     * <li>0x81：发送个人信息后的返回结果</li>
     * <li>0x82：设置单位后的返回结果</li>
     * <li>0x03：重量和体脂数据</li>
     * <li>0x04：上秤指令</li>
     * <li>0x05：断开GATT连接</li>
     * <li>0x06：下秤指令</li>
     */
    public void handleNotify(BluetoothGatt blueGatt, BluetoothGattCharacteristic characteristic) {
        final byte[] command = characteristic.getValue();
        // A notification with no value, or shorter than 8 bytes, discards any partial frame.
        if (command == null || command.length < 8) {
            receiveBuffer = null;
            return;
        }
        // A frame comes either as one 16-byte notification or as two 8-byte halves. An 8-byte
        // first half starting with 0xF5 is kept, and the method returns until the next piece
        // extends the buffer past 8 bytes. An 8-byte piece without that header is dropped.
        receiveBuffer = concat(receiveBuffer, command);
        if (receiveBuffer.length == 8) {
            if (receiveBuffer[0] != (byte) 0xf5) {
                receiveBuffer = null;
                return;
            }
            AppLogger.logErrorTagged("hmble", "数据长度等待拼接... ");
            return;
        }
        AppLogger.logErrorTagged("hmble", "数据长度拼接完成! " + bytesToHex(receiveBuffer));
        // Byte 1 is the message type and byte 2 the status for the 0x81 and 0x82 replies; both are
        // read unsigned.
        int msgType = receiveBuffer[1] & 0xFF;
        int status = receiveBuffer[2] & 0xFF;
        switch (msgType) {
            case 0x03:
                AppLogger.logWarningTagged("hmble", "成功接收到BLE设备的身体数据~");
                // Returns null unless the buffer is exactly 16 bytes long.
                double[] data = BleFrameCodec.parseBodyData(receiveBuffer);
                if (data == null) {
                    break;
                }
                // Byte 9 selects the unit: 0x00 is KG and any other value is JIN.
                Company company = receiveBuffer[9] == 0x00 ? Company.KG : Company.JIN;
                double weight = data[1];
                double fat = data[2];
                double r = data[3];
                double type = data[4];
                // A live reading of 0 means the user stepped off, so only isMeasuring(false) is
                // sent. Any other value is passed on as a live weight, followed by
                // isMeasuring(true).
                if (type == 0d) {// 实时体重数据
                    boolean realTime = false;
                    if (weight == 0f) {
                        AppLogger.logErrorTagged("hmble", "接收的体重为0,用户下秤 ");
                    } else {
                        realTime = true;
                        if (listener != null) {
                            listener.getRealTimeWeightData(weight, company);
                        }
                    }
                    if (listener != null) {
                        listener.isMeasuring(realTime);
                    }
                } else if (type == 1d) {// 锁定体重数据
                    if (listener != null) {
                        listener.getLockWeightData(weight, company);
                    }
                } else if (type == 2d){
                    UserBody userBody = buildUserBody(sex, age, height, weight, company, fat, r);
                    if (listener != null)
                        listener.getUserBodyData(userBody, null, company, false);
                } else if (type == 3d){
                    UserBody userBody = buildUserBody(sex, age, height, weight, company, fat, r);
                    // The calculator is always built with Company.KG, whatever unit byte 9 gave,
                    // and the result is reported as valid.
                    BodyMetricsCalculator bc = new BodyMetricsCalculator(height, age, sex, Company.KG, userBody);
                    if (listener != null) {
                        listener.getUserBodyData(userBody, bc, company, true);
                    }
                }
                break;
            case 4:
                AppLogger.logWarningTagged("hmble", "用户上秤啦~");
                if (listener != null)
                    listener.isMeasuring(true);
                break;
            // Only logs; no callback is made.
            case 5:
                AppLogger.logWarningTagged("hmble", "断开GATT连接~");
                break;
            case 6:
                AppLogger.logWarningTagged("hmble", "用户下秤啦~");
                if (listener != null)
                    listener.isMeasuring(false);
                break;
            // A status of 0 stops the resend thread at its next check and refills the retry count.
            // Any other status leaves userInfoSent false, so the watcher resends if retries
            // remain.
            case 0x81:
                if (status == 0) {
                    AppLogger.logWarningTagged("hmble", "--->发送个人信息成功~");
                    userInfoSent = true;
                    retryCount = 3;
                } else {
                    AppLogger.logWarningTagged("hmble", "--->发送个人信息失败!");
                    userInfoSent = false;
                }
                if (listener != null) {
                    listener.sendUserInfoResult(status == 0);
                }
                break;
            case 0x82:
                if (status == 0) {
                    AppLogger.logWarningTagged("hmble", "--->发送单位成功~");
                } else {
                    AppLogger.logWarningTagged("hmble", "--->发送单位失败!");
                }
                if (listener != null) {
                    listener.sendCompanyResult(status == 0);
                }
                break;
            default:
                break;
        }
        // Every frame that reaches the switch, handled or not, clears the buffer so the next
        // notification starts a new frame.
        receiveBuffer = null;
    }

    /**
     * Joins two arrays in order, treating null as empty. It returns null when both are null or
     * empty; null plus an 8-byte array gives a new 8-byte copy.
     */
    private byte[] concat(byte[] first, byte[] second) {
        int firstLength = first != null ? first.length : 0;
        int secondLength = second != null ? second.length : 0;
        int destLength = firstLength + secondLength;
        byte[] result = null;
        if (destLength > 0) {
            result = new byte[destLength];
        }
        if (firstLength > 0) {
            System.arraycopy(first, 0, result, 0, firstLength);
        }
        if (secondLength > 0) {
            System.arraycopy(second, 0, result, firstLength, secondLength);
        }
        return result;
    }

    /**
     * 构建UserBody数据模型
     *
     *
     * @param sex     性别
     * @param age     年龄
     * @param height  身高
     * @param weight  体重
     * @param company 单位
     * @param fat     脂肪率
     * @return 用户身体组成数据
     */
    private UserBody buildUserBody(String sex, int age, int height, double weight, Company company, double fat, double r) {
        // Unit factor handed to the calculator and stored on the result: 1.0 for KG, 2.0 for any
        // other unit.
        double rate = (company == Company.KG ? 1.0 : 2.0);
        BodyCompositionCalculator bodyComposition = new BodyCompositionCalculator(height, age, sex, weight, rate, fat, r);
        UserBody userBody = new UserBody();
        // The creation time is the moment of parsing, formatted as yyyy-MM-dd HH:mm:ss in the
        // default time zone.
        userBody.setCreatetime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        userBody.setWeight(weight);
        userBody.setBmi(bodyComposition.bmi());
        userBody.setCompanyRate(rate);

        // A fat value of exactly 0 leaves the composition fields unset; only weight, BMI and the
        // unit factor are filled.
        if (fat != 0.0) {
            userBody.setFat(fat);
            userBody.setMuscle(bodyComposition.muscleRate());
            userBody.setBone(bodyComposition.boneRate());
            userBody.setMoisture(bodyComposition.waterRate());
            userBody.setProtein(bodyComposition.proteinRate());
            userBody.setMbr(bodyComposition.basalMetabolicRate());
            userBody.setTotalmuscle(bodyComposition.skeletalMuscle());
            userBody.setVisceralfat(bodyComposition.visceralFat());
        }
        return userBody;
    }

    // byte转换成hex
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // Returns null, not an empty string, for a null or empty array. Each byte becomes two
        // lowercase hex digits, so {0xF5, 0x05} gives "f505".
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    /**
     * Callbacks run on whatever thread calls handleNotify, and only while a listener is set.
     */
    public interface BleDataResultListener {
        /**
         * 发送用户信息结果回调
         */
        void sendUserInfoResult(boolean result);

        /**
         * 发送单位结果
         */
        void sendCompanyResult(boolean result);

        /**
         * 实时体重数据
         */
        void getRealTimeWeightData(double weight, Company company);

        /**
         * 锁定体重数据
         */
        void getLockWeightData(double weight, Company company);

        /**
         * 获取身体其他数据
         */
        void getUserBodyData(UserBody userBody, BodyMetricsCalculator calculator, Company company, boolean valid);

        /**
         * 上下秤指令，–用户开始测量, true–开始测量，false–测量完成
         * <li>上秤：–用户开始测量: true -> 开始测量</li>
         * <li>下秤：–用户测量完成: false -> 测量完成</li>
         */
        void isMeasuring(boolean start);
    }

}
