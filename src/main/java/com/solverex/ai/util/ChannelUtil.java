package com.solverex.ai.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.solverex.ai.app.AngApplication;
import com.solverex.ai.http.NetworkUtil;

import java.io.File;

/**
 * Channel, device and carrier facts for the ua string and analytics.
 * <p>
 * The channel is the manifest meta-data UMENG_CHANNEL, written as "channelId_subChannelId"
 * (for example "10000_1"); an empty value lets the callers fall back to their defaults.
 */
public class ChannelUtil {
    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    public static String getChannel() {
        Context context = AngApplication.getContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(CHANNEL_KEY) != null) {
                return String.valueOf(info.metaData.get(CHANNEL_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.logException("ChannelUtil", e);
        }
        return "";
    }

    public static String getChannelId() {
        return getChannel().split("_")[0];
    }

    public static String getSubChannelId() {
        String[] parts = getChannel().split("_");
        return parts.length > 1 ? parts[1] : "";
    }

    public static String getDeviceId() {
        return StringUtils.sanitize(Settings.Secure.getString(AngApplication.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID));
    }

    /**
     * The SIM's carrier name, "" without a SIM.
     */
    public static String getOperatorName() {
        TelephonyManager tm = (TelephonyManager) AngApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : StringUtils.sanitize(tm.getSimOperatorName());
    }

    /**
     * The app's cache directory: on external storage when it is mounted, internal otherwise.
     */
    public static File getCacheDir() {
        Context context = AngApplication.getContext();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && context.getExternalCacheDir() != null) {
            return context.getExternalCacheDir();
        }
        return context.getCacheDir();
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtil.isConnected(context);
    }
}
