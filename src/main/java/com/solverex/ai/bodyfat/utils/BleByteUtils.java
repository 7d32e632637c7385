/*
 * Static helper that formats raw bytes for logging: for example {0xAC, 0x01} becomes "AC 01", with
 * single spaces between bytes and no trailing space.
 */
package com.solverex.ai.bodyfat.utils;

/**
 * 蓝牙数据的字节工具。
 */
public class BleByteUtils {

    /**
     * 转成以空格分隔的大写十六进制, 例如 "AC 01 01 02 BC BE"; null 得到空串。
     */
    public static String byteArrayToString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            // Masking with 0xFF turns a negative byte such as 0xAC into 172, so it prints as "AC"
            // and not as a sign-extended "FFFFFFAC".
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
