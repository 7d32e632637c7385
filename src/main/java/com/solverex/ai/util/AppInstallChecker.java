/*
 * Answers, for several fixed package names, whether that package is installed, by asking
 * PackageManager for its info and treating NameNotFoundException as not installed. Each public
 * check is a one-line call of isInstalled with one constant.
 */
package com.solverex.ai.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the apps a share target needs are installed.
 */
public class AppInstallChecker {
    private static final String PKG_QQ = "com.tencent.mobileqq";
    private static final String PKG_QZONE = "com.qzone";
    private static final String PKG_WEIBO = "com.sina.weibo";
    private static final String PKG_WEIBO_HD = "com.sina.weibog3";
    private static final String PKG_WEIBO_LITE = "com.sina.weibolite";

    public static boolean isQQInstalled(Context context) {
        return isInstalled(context, PKG_QQ);
    }

    public static boolean isQZoneInstalled(Context context) {
        return isInstalled(context, PKG_QZONE);
    }

    public static boolean isWeiboInstalled(Context context) {
        return isInstalled(context, PKG_WEIBO);
    }

    public static boolean isSinaWeiboInstalled(Context context) {
        // Checks the same package as isWeiboInstalled, so both always give the same answer.
        return isInstalled(context, PKG_WEIBO);
    }

    /**
     * The Weibo HD client.
     */
    public static boolean isSinaClientInstalled(Context context) {
        return isInstalled(context, PKG_WEIBO_HD);
    }

    /**
     * The light Weibo app.
     */
    public static boolean isWeiboAppInstalled(Context context) {
        return isInstalled(context, PKG_WEIBO_LITE);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra details; only whether the lookup throws matters. On Android
            // 11 and later a package hidden by the package visibility rules also throws and so
            // reads as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
