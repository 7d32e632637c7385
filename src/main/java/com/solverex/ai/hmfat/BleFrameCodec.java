/*
 * Encodes the user-profile frame sent to the scale and decodes its 16-byte measurement frames into
 * numbers; both methods are static and keep no state.
 */
package com.solverex.ai.hmfat;

import com.solverex.ai.util.AppLogger;

public class BleFrameCodec {

    /**
     * Builds F5 01 sex age height id id unit, then zeros, then a checksum of the first 15 bytes
     * summed as signed values and kept to 7 bits. For example F5(-11), 01, 1, 30, 170(-86),
     * '0'(48), '1'(49) and 0 sum to 32, so byte 15 is 0x20.
     */
    public static byte[] buildUserInfoPacket(byte sex, byte age, byte height, byte userId2, byte userId1, byte company) {
        byte[] msg = new byte[16];
        for (int i = 0; i < msg.length; i++) {
            msg[i] = 0;
        }
        msg[0] = (byte) 0xf5;//msg head. fix value
        msg[1] = (byte) 1;  //msg type. 1
        msg[2] = sex; //sex
        msg[3] = age; //age
        msg[4] = height; //height
        msg[5] = userId2;
        msg[6] = userId1;
        msg[7] = company; //unit: 0-KG, 1-JIN
        int crc8 = 00;
        for (int i = 0; i < msg.length - 1; i++) {
            crc8 += msg[i];
        }
        msg[15] = (byte) (crc8 & 0x7f);
        return msg;
    }

    /**
     * Reads big-endian byte pairs: bytes 2-3 give weight in hundredths (0x1A 0x2C is 6700, so
     * 67.00) and bytes 4-5 give fat in tenths (0x00 0xD2 gives 21.0). In the result, index 0 holds
     * the message type, 4 the reading type and 5 the unit byte. Any input other than 16 bytes
     * yields null.
     */
    public static double[] parseBodyData(byte[] data) {
        if (data == null || data.length != 16) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < data.length - 1; i++) {
            sum += data[i]; //crc校验先不做
        }
        double[] d = new double[6];
        try {
            d[0] = data[1] & 0xff;//msgType
            d[1] = ((data[2] & 0xff) * 256 + (data[3] & 0xff)) / 100d;//weight
            d[2] = ((data[4] & 0xff) * 256 + (data[5] & 0xff)) / 10d;//fat
            d[3] = (data[6] & 0xff) * 256 + (data[7] & 0xff);//r
            d[4] = data[8] & 0xff;//type : 0-实时体重；1-锁定体重；2、3-体脂
            d[5] = data[9] & 0xff;//unit
        } catch (Exception e) {
            AppLogger.logErrorTagged("hmble", "解析体重数据有异常: " + e.getMessage());
            return null;
        }
        return d;
    }
}
