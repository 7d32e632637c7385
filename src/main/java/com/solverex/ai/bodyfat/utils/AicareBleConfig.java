package com.solverex.ai.bodyfat.utils;

import com.solverex.ai.bodyfat.entity.AicareUserProfile;
import com.solverex.ai.bodyfat.entity.BodyFatData;
import com.solverex.ai.bodyfat.entity.WeightData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * FFB0 体脂秤的帧格式: 组命令(写 FFB1)和解析秤的指示(FFB2)。
 * <p>
 * 每帧: byte0 = 0xAC 帧头, byte1 = 类型/命令, 随后是数据, 最后一字节是校验和 =
 * (byte1 到倒数第二字节之和) &amp; 0xFF。多字节数值为大端无符号数。
 * <p>
 * 秤 -&gt; App (FFB2 指示), parseData 返回的键:
 * <ul>
 * <li>0x01 体重, 6 字节: AC 01 S WH WL CK。S: 0 变化中, 1 已稳定; W: 体重 x10 (kg)。键 WEIGHT_DATA。</li>
 * <li>0x02 状态, 4 字节: AC 02 C CK。C 为 {@link SettingStatus} 的序号 (0 NORMAL ... 21 ADC_ERROR),
 * 其他值为 UNKNOWN。键 SETTINGS_STATUS。</li>
 * <li>0x03 结果, 7 字节: AC 03 K A B C CK。K=0 蓝牙版本 "A.B.C" (BLE_VERSION); K=1 秤日期
 * "yy-MM-dd" (MCU_DATE); K=2 秤时间 "HH:mm:ss" (MCU_TIME); K=3 用户编号 A (USER_ID);
 * K=4 阻抗 A*256+B (ADC)。</li>
 * <li>0x04 体脂第一帧, 20 字节: AC 04 H QH QL N WH WL BH BL FH FL SH SL U MH ML RH RL CK。
 * H: 0 本次测量, 1 历史记录; Q 记录号; N 秤上的用户编号; W 体重 x10; B BMI x10; F 体脂率 x10;
 * S 皮下脂肪率 x10; U 内脏脂肪等级; M 肌肉率 x10; R 基础代谢 kcal。</li>
 * <li>0x05 体脂第二帧, 16 字节: AC 05 H BM VH VL AG PH PL YY MO DD HH MI SS CK。
 * BM 骨量 x10 (kg); V 水分率 x10; AG 身体年龄; P 蛋白率 x10; 日期 yy MM dd (全 0 表示秤未校时,
 * 日期为空串); 时间 HH mm ss。与上一个同 H 的 0x04 帧合成一条记录: H=0 键 BODY_FAT_DATA,
 * H=1 键 HISTORY_DATA; 之前没有同 H 的 0x04 帧则丢弃。</li>
 * </ul>
 * 长度或校验不对、帧头不是 AC 的数据得到空的 Map。
 * <p>
 * App -&gt; 秤 (FFB1):
 * <ul>
 * <li>buildCommand, 8 字节 AC A P1 P2 P3 P4 P5 CK: A=0xFA 同步用户编号 (P1 编号);
 * 0xFB 同步用户信息 (P1 编号, P2 性别 1男2女, P3 年龄, P4 身高 cm); 0xFD 同步日期 (P1 yy, P2 MM,
 * P3 dd, 取当前时间); 0xFC 同步时间 (P1 HH, P2 mm, P3 ss); 其他 A 为控制命令, P1 = value
 * (0x01 查询蓝牙版本, 0x02 用户列表发送完毕)。未用到的 P 为 0。</li>
 * <li>buildUserProfileCommand, 11 字节: AC F9 ID SEX AGE HT WH WL AH AL CK, 更新秤上的用户
 * (W 体重 x10, A 上次阻抗)。buildUserListCommands 每个用户一帧, 布局相同, 命令为 0xF8。</li>
 * </ul>
 * 秤的应答: 0x01 -&gt; 结果 K=0; 0xFA 无 (App 写完后接着发 0xFB); 0xFB -&gt; 状态 SET_USER_SUCCESS;
 * 0xFD 无 (App 写完后接着发 0xFC); 0xFC -&gt; 状态 SET_TIME_SUCCESS; 0xF9 -&gt; 状态
 * UPDATE_USER_SUCCESS; 0xF8 无; 0x02 -&gt; 状态 UPDATE_USER_LIST_SUCCESS。一次测量: 若干体重帧
 * (最后一帧稳定), 结果 K=4 阻抗, 然后 H=0 的 0x04、0x05 两帧。
 */
public class AicareBleConfig {

    private static final byte HEADER = (byte) 0xAC;

    public static final byte CMD_SYNC_USER_ID = (byte) 0xFA;
    public static final byte CMD_SYNC_USER_INFO = (byte) 0xFB;
    public static final byte CMD_SYNC_DATE = (byte) 0xFD;
    public static final byte CMD_SYNC_TIME = (byte) 0xFC;
    private static final byte CMD_UPDATE_USER = (byte) 0xF9;
    private static final byte CMD_USER_LIST_ITEM = (byte) 0xF8;

    private static final int TYPE_WEIGHT = 0x01;
    private static final int TYPE_STATUS = 0x02;
    private static final int TYPE_RESULT = 0x03;
    private static final int TYPE_FAT_PART1 = 0x04;
    private static final int TYPE_FAT_PART2 = 0x05;

    /**
     * 等待第二帧的体脂第一帧。
     */
    private static byte[] pendingFatFrame;

    /**
     * 秤上报的状态, 序号即状态帧中的代码。
     */
    public enum SettingStatus {
        NORMAL,
        LOW_POWER,
        LOW_VOLTAGE,
        ERROR,
        TIME_OUT,
        UNSTABLE,
        SET_UNIT_SUCCESS,
        SET_UNIT_FAILED,
        SET_TIME_SUCCESS,
        SET_TIME_FAILED,
        SET_USER_SUCCESS,
        SET_USER_FAILED,
        UPDATE_USER_LIST_SUCCESS,
        UPDATE_USER_LIST_FAILED,
        UPDATE_USER_SUCCESS,
        UPDATE_USER_FAILED,
        NO_HISTORY,
        HISTORY_START_SEND,
        HISTORY_SEND_OVER,
        NO_MATCH_USER,
        ADC_MEASURED_ING,
        ADC_ERROR,
        UNKNOWN
    }

    /**
     * 组 8 字节命令, user 只在同步用户编号和用户信息时用到。
     */
    public static byte[] buildCommand(byte action, AicareUserProfile user, byte value) {
        byte[] cmd = new byte[8];
        cmd[0] = HEADER;
        cmd[1] = action;
        Calendar now = Calendar.getInstance();
        switch (action) {
            case CMD_SYNC_USER_ID:
                cmd[2] = (byte) user.getId();
                break;
            case CMD_SYNC_USER_INFO:
                cmd[2] = (byte) user.getId();
                cmd[3] = (byte) user.getSex();
                cmd[4] = (byte) user.getAge();
                cmd[5] = (byte) user.getHeight();
                break;
            case CMD_SYNC_DATE:
                cmd[2] = (byte) (now.get(Calendar.YEAR) % 100);
                cmd[3] = (byte) (now.get(Calendar.MONTH) + 1);
                cmd[4] = (byte) now.get(Calendar.DAY_OF_MONTH);
                break;
            case CMD_SYNC_TIME:
                cmd[2] = (byte) now.get(Calendar.HOUR_OF_DAY);
                cmd[3] = (byte) now.get(Calendar.MINUTE);
                cmd[4] = (byte) now.get(Calendar.SECOND);
                break;
            default:
                cmd[2] = value;
                break;
        }
        return withChecksum(cmd);
    }

    /**
     * 更新秤上的一个用户。
     */
    public static byte[] buildUserProfileCommand(AicareUserProfile user) {
        return buildUserFrame(CMD_UPDATE_USER, user);
    }

    /**
     * 用户列表, 每个用户一帧。
     */
    public static List<byte[]> buildUserListCommands(List<AicareUserProfile> list) {
        List<byte[]> commands = new ArrayList<>();
        if (list != null) {
            for (AicareUserProfile user : list) {
                commands.add(buildUserFrame(CMD_USER_LIST_ITEM, user));
            }
        }
        return commands;
    }

    private static byte[] buildUserFrame(byte action, AicareUserProfile user) {
        byte[] cmd = new byte[11];
        cmd[0] = HEADER;
        cmd[1] = action;
        cmd[2] = (byte) user.getId();
        cmd[3] = (byte) user.getSex();
        cmd[4] = (byte) user.getAge();
        cmd[5] = (byte) user.getHeight();
        int weight = user.getWeight() * 10;
        cmd[6] = (byte) (weight >> 8);
        cmd[7] = (byte) weight;
        cmd[8] = (byte) (user.getAdc() >> 8);
        cmd[9] = (byte) user.getAdc();
        return withChecksum(cmd);
    }

    private static byte[] withChecksum(byte[] frame) {
        frame[frame.length - 1] = checksum(frame);
        return frame;
    }

    private static byte checksum(byte[] frame) {
        int sum = 0;
        for (int i = 1; i < frame.length - 1; i++) {
            sum += frame[i] & 0xFF;
        }
        return (byte) sum;
    }

    /**
     * 解析秤的一帧, 返回键和值 (见类说明)。
     */
    public static Map<String, Object> parseData(byte[] data) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (data == null || data.length < 4 || data[0] != HEADER
                || data[data.length - 1] != checksum(data)) {
            return map;
        }
        int type = data[1] & 0xFF;
        if (data.length != frameLength(type)) {
            return map;
        }
        switch (type) {
            case TYPE_WEIGHT:
                map.put("WEIGHT_DATA", new WeightData(data[2] == 1, u16(data, 3) / 10d));
                break;
            case TYPE_STATUS:
                int code = data[2] & 0xFF;
                SettingStatus[] values = SettingStatus.values();
                map.put("SETTINGS_STATUS", code < values.length ? values[code] : SettingStatus.UNKNOWN);
                break;
            case TYPE_RESULT:
                int a = data[3] & 0xFF;
                int b = data[4] & 0xFF;
                int c = data[5] & 0xFF;
                switch (data[2]) {
                    case 0:
                        map.put("BLE_VERSION", a + "." + b + "." + c);
                        break;
                    case 1:
                        map.put("MCU_DATE", String.format(Locale.US, "%02d-%02d-%02d", a, b, c));
                        break;
                    case 2:
                        map.put("MCU_TIME", String.format(Locale.US, "%02d:%02d:%02d", a, b, c));
                        break;
                    case 3:
                        map.put("USER_ID", a);
                        break;
                    case 4:
                        map.put("ADC", u16(data, 3));
                        break;
                }
                break;
            case TYPE_FAT_PART1:
                pendingFatFrame = data;
                break;
            case TYPE_FAT_PART2:
                byte[] first = pendingFatFrame;
                if (first == null || first[2] != data[2]) {
                    break;
                }
                pendingFatFrame = null;
                String date = "";
                if (data[9] != 0 || data[10] != 0 || data[11] != 0) {
                    date = String.format(Locale.US, "%02d-%02d-%02d", data[9], data[10], data[11]);
                }
                String time = String.format(Locale.US, "%02d:%02d:%02d", data[12], data[13], data[14]);
                BodyFatData fatData = new BodyFatData(String.valueOf(u16(first, 3)), first[5] & 0xFF,
                        u16(first, 6) / 10d, u16(first, 8) / 10d, u16(first, 10) / 10d,
                        u16(first, 12) / 10d, first[14] & 0xFF, u16(first, 15) / 10d, u16(first, 17),
                        (data[3] & 0xFF) / 10d, u16(data, 4) / 10d, data[6] & 0xFF, u16(data, 7) / 10d,
                        date, time);
                map.put(data[2] == 1 ? "HISTORY_DATA" : "BODY_FAT_DATA", fatData);
                break;
        }
        return map;
    }

    private static int frameLength(int type) {
        switch (type) {
            case TYPE_WEIGHT:
                return 6;
            case TYPE_STATUS:
                return 4;
            case TYPE_RESULT:
                return 7;
            case TYPE_FAT_PART1:
                return 20;
            case TYPE_FAT_PART2:
                return 16;
            default:
                return -1;
        }
    }

    private static int u16(byte[] data, int index) {
        return (data[index] & 0xFF) << 8 | (data[index + 1] & 0xFF);
    }
}
