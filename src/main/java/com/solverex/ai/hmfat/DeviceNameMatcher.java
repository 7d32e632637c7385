package com.solverex.ai.hmfat;

import java.util.Locale;

/**
 * 按蓝牙名称判断是否走 BleDataHelper 的协议, 以及把测量时间转成上传用的记录号。
 */
public class DeviceNameMatcher {

    private static final String NAME_PREFIX = "HM";

    /**
     * 名称以 HM 开头(不分大小写)即为该协议的秤; null 或空串不是。
     */
    public static boolean matches(String name) {
        return name != null && name.toUpperCase(Locale.US).startsWith(NAME_PREFIX);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 只留数字, 得到 "yyyyMMddHHmmss"。
     */
    public static String toSequence(String createtime) {
        if (createtime == null) {
            return "";
        }
        return createtime.replaceAll("[^0-9]", "");
    }
}
