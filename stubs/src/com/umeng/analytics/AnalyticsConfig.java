// Stand-in for Umeng analytics' com.umeng.analytics.AnalyticsConfig: keeps the channel and logs it.
package com.umeng.analytics;

import android.util.Log;

public class AnalyticsConfig {

    private static String sChannel;

    public static void setChannel(String channel) {
        sChannel = channel;
        Log.i("AnalyticsConfig", "channel " + sChannel);
    }
}
