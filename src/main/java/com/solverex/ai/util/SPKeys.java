/*
 * Holds string constants that other code uses as a settings file name and as keys. Because fields
 * of an interface are implicitly static and final, code can reference them as SPKeys.NAME, or
 * implement the interface and use the names unqualified. Only the string values matter at run
 * time, not the field names.
 */
package com.solverex.ai.util;

public interface SPKeys {

    /** 配置文件名称 */
    public static final String PREF_FILE_COMMON = "ang_common";

    /** 当前登录用户的key */
    public static final String KEY_TOKEN = "key_token";

    /** 通讯录联系人key前缀 */
    public static final String KEY_CONTACT = "key_contact_";

    /** 展示饭票的key */
    public static final String KEY_SHOW_RICE = "key_show_rice";

    /** 版本检测的时间 */
    public static final String KEY_VERSION_CHECK_TIME = "key_version_check_time";

    /** 上次推送的几条信息 */
    public static final String KEY_PREVIOUS_JPUSH = "KEY_PREVIOUS_JPUSH";

    /** 上次登录的方式是否是微信 */
    public static final String KEY_ISWXOAUTH = "KEY_ISWXOAUTH";

    /** 记录KES的deviceid */
    public static final String KES_DEVICE_ID = "KES_DEVICE_ID";
    
    public static final String KEY_BLE_MAC_ADDRESS = "KEY_BLE_MAC_ADDRESS";
    
    public static final String KEY_BLE_NAME = "KEY_BLE_NAME";
    
    public static final String KEY_BODY_FAT_HELP_URL = "KEY_BODY_FAT_HELP_URL";

    public static final String COOKIE_KEYS = "cookie_keys";

}
