/*
 * Forwards analytics events to MobclickAgent with the application context, logging each event name
 * through AppLogger first. onEventBegin and onEventEnd called with the same name bracket a timed
 * event. reportBleError sends the ble_onerror_click event with the error type as its only
 * parameter.
 */
package com.solverex.ai.util;

import com.solverex.ai.app.AngApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/** Umeng统计事件
 *
 */
public class UmengAnalytics {

    public static void onEvent(String name) {
        AppLogger.logInfoTagged("UmengLog", name);
        MobclickAgent.onEvent(AngApplication.getContext(), name);
    }

    public static void onEventBegin(String name) {
        AppLogger.logInfoTagged("UmengLog", name);
        MobclickAgent.onEventBegin(AngApplication.getContext(), name);
    }

    public static void onEventEnd(String name) {
        AppLogger.logInfoTagged("UmengLog", name);
        MobclickAgent.onEventEnd(AngApplication.getContext(), name);
    }

    public static void reportBleError(String errorType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("errorType", errorType);
        reportEvent("ble_onerror_click", params);
    }

    private static void reportEvent(String name, Map<String, String> params) {
        AppLogger.logInfoTagged("UmengLog", name + "参数" + params.toString());
        // The final argument attaches the numeric value 1 to the event alongside the parameter
        // map.
        MobclickAgent.onEventValue(AngApplication.getContext(), name + "", params, 1);
    }
}
