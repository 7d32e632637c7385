/*
 * Application class that, in the app's main process only, sets up shared global state after
 * onCreate returns: crash handling, channel and version data, the user-agent string, network
 * status, the HTTP client, storage folders, the image loader and MobSDK. Other classes read this
 * state through public static fields such as httpClient and ua, so those stay null until init has
 * run. It also keeps a static stack of open activities and holds area dictionaries and region
 * lookups for other code to fill. Its display and foreground helpers use the stored application
 * context.
 */
package com.solverex.ai.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.solverex.ai.R;
import com.solverex.ai.common.StoragePaths;
import com.solverex.ai.manager.DataDicLoader;
import com.solverex.ai.manager.UserSession;
import com.solverex.ai.exception.DataDicNotFoundException;
import com.solverex.ai.http.NetworkDetector;
import com.solverex.ai.http.NetworkUtil;
import com.solverex.ai.http.HttpClient;
import com.solverex.ai.task.bean.Cities;
import com.solverex.ai.task.bean.Provinces;
import com.solverex.ai.task.bean.Regions;
import com.solverex.ai.task.TaskNotifier;
import com.solverex.ai.util.AppLogger;
import com.solverex.ai.util.ChannelUtil;
import com.solverex.ai.util.CrashReporter;
import com.solverex.ai.util.ImageLoaderHelper;
import com.solverex.ai.util.StringUtils;
import com.mob.MobSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

/**
 * init installs this class as the default uncaught-exception handler, so each crash is reported
 * before the earlier handler runs.
 */
@SuppressLint("UseSparseArrays")
public class AngApplication extends MultiDexApplication implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "AngApplication";
    /**
     * Written into the ua string as its third dash-separated field.
     */
    public static final String platform = "1";

    public static HttpClient httpClient;

    public static boolean IS_DEBUG = true;

    /**
     * Sampled once in init; nothing in this class updates it afterwards.
     */
    public static boolean isNetworkAvaliable = false;

    public static int networkType;

    public static String ua;

    /**
     * Set first in onCreate. The static helpers below dereference it, so they only work once the
     * application has been created.
     */
    private static AngApplication mContext;

    /**
     * Separate from taskObserver: getTaskObserver lazily creates and returns this instance, while
     * init assigns a different one to the public field, so the two never share observers.
     */
    private static TaskNotifier mTaskObserver;

    public static TaskNotifier taskObserver;

    public static String mChannelId;

    public static String mSubChannelId;

    public static String deviceId;

    public static String versionName;

    public static int versionCode;

    /**
     * Process start time in milliseconds, recorded in onCreate before the main-process check.
     */
    public static long time;

    /**
     * Activity stack kept in the order of addToActivityList calls. It is a plain LinkedList with
     * no locking.
     */
    private static LinkedList<Activity> mActivityList = new LinkedList<Activity>();

    private static HashMap<String, TreeMap<Integer, String>> mCommonDics;

    private static Provinces mProvinces = new Provinces();/* 省级列表 */

    private static ArrayList<Cities> mCitiesArray = new ArrayList<Cities>();/* 市级列表 */

    private static ArrayList<Regions> mRegionsArray = new ArrayList<Regions>();/* 所有的县级列表 */

    private static HashMap<Integer, Integer> mCityRelatedProvince = new HashMap<Integer, Integer>();/* 一个 城市对应一个省份 */

    private static HashMap<Integer, Integer> mRegionRelatedCity = new HashMap<Integer, Integer>();/* 一个 县级对应一个城市 */

    /**
     * The handler that was in place before init replaced it; uncaughtException forwards crashes to
     * it.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        time = System.currentTimeMillis();
        // Processes other than the one named after the package skip init entirely, so their static
        // fields such as httpClient stay null.
        if (isMainProcessType()) {
            // Posting with zero delay runs init on the main looper after onCreate has returned,
            // not inside it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    init(); // 防止多进程重复初始化
                }
            }, 0);
        }
    }

    private void init() {
        // The previous handler is saved before being replaced, so crashes can still reach it.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // initConfig comes first because it sets the channel, version and ua fields that later
        // steps and uploads read.
        initConfig();
        isNetworkAvaliable = NetworkDetector.isNetworkAvailable();
        networkType = NetworkUtil.getNetworkType(this);
        taskObserver = new TaskNotifier();
        httpClient = new HttpClient();
        AppLogger.logInfoTagged(TAG, "AngApplication onCreate hasToken = "
                + !TextUtils.isEmpty(UserSession.getInstance().getToken()));
        initJPush();
        StoragePaths.createDirs();
        ImageLoaderHelper.getInstance().initImageLoader(getApplicationContext());
        MobSDK.init(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Scans the running processes for the current pid and returns that process's name, or null
     * when none matches.
     */
    public static String getCurProcessName(Context context) {

        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {

                return appProcess.processName;

            }

        }

        return null;

    }

    /**
     * True only when the process name equals the package name; the empty string returned when the
     * lookup fails counts as not main.
     */
    private boolean isMainProcessType() {
        String processName = getCurrentProcessName();
        if (getPackageName().equals(processName)) {
            return true;
        }
        return false;
    }

    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
        if (appProcesses != null && appProcesses.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return "";
    }

    /**
     * Builds fresh metrics from the default display on each call; getuainfo calls it twice.
     */
    public static DisplayMetrics screenDisplayMetrics() {
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);
        return metric;
    }

    @SuppressWarnings("deprecation")
    public static Display screenDisplay() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    public static float screenDensity() {
        return screenDisplayMetrics().density;
    }

    public static AngApplication getContext() {
        return mContext;
    }

    public static TaskNotifier getTaskObserver() {
        if (mTaskObserver == null) {
            mTaskObserver = new TaskNotifier();
        }
        return mTaskObserver;
    }

    public static void addToActivityList(Activity activity) {
        mActivityList.add(activity);
    }

    /**
     * Pops the most recently added activity, returning null on an empty stack instead of letting
     * removeLast throw.
     */
    public static Activity removeFromActivityList_Last() {
        if (getActivityList_size() <= 0) {
            return null;
        } else {
            return mActivityList.removeLast();
        }
    }

    public static int getActivityList_size() {
        return mActivityList.size();
    }

    /**
     * Returns the live list, so any change a caller makes alters the shared stack.
     */
    public static LinkedList<Activity> getActivityList() {
        return mActivityList;
    }

    public static HashMap<String, TreeMap<Integer, String>> getCommonDics() {
        return mCommonDics;
    }

    public static void setCommonDics(HashMap<String, TreeMap<Integer, String>> mCommonDics) {
        AngApplication.mCommonDics = mCommonDics;
    }

    public static Provinces getProvinces() {
        return mProvinces;
    }

    public static ArrayList<Cities> getCitiesArray() {
        return mCitiesArray;
    }

    public static ArrayList<Regions> getRegionsArray() {
        return mRegionsArray;
    }

    public static HashMap<Integer, Integer> getCityRelatedProvince() {
        return mCityRelatedProvince;
    }

    public static HashMap<Integer, Integer> getRegionRelatedCity() {
        return mRegionRelatedCity;
    }

    /**
     * Empty channel IDs fall back to 10000 and 1. Version data must be read before getuainfo
     * because ua embeds versionName. If the package lookup fails, the exception is swallowed and
     * versionName stays null, so it shows up as null in ua.
     */
    private void initConfig() {
        mChannelId = ChannelUtil.getChannelId();
        mSubChannelId = ChannelUtil.getSubChannelId();
        deviceId = ChannelUtil.getDeviceId();
        if (TextUtils.isEmpty(mChannelId)) {
            mChannelId = "10000";
        }
        if (TextUtils.isEmpty(mSubChannelId)) {
            mSubChannelId = "1";
        }
        try {
            versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            versionCode = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        ua = getuainfo();
    }

    private String getuainfo() {
        // Joins the fields with dashes and ends with height*width in pixels. For example, with
        // versionName 2.1 and Android release 9 the string begins angAI-2.1-1-9-, and a 1920 by
        // 1080 portrait screen ends it with 1920*1080.
        String ua = "angAI" + "-" + versionName + "-" + platform + "-" + Build.VERSION.RELEASE + "-"
                + StringUtils.sanitize(Build.MODEL) + "-" + ChannelUtil.getOperatorName() + "-" + mChannelId + "-"
                + mSubChannelId + "-" + ChannelUtil.getDeviceId() + "-" + mContext.getPackageName() + "-"
                + screenDisplayMetrics().heightPixels + "*" + screenDisplayMetrics().widthPixels;
        AppLogger.logInfoTagged("uainfo", ">>>>>>>>" + ua);
        printServiceUrl();
        return ua;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        CrashReporter.report(e, getApplicationContext());
        if (mDefaultHandler != null && e != null) {
            mDefaultHandler.uncaughtException(thread, e);
        }
    }

    private void initArea() {
        try {
            DataDicLoader.parseDicts(DataDicLoader.loadAreaJson());
        } catch (DataDicNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the server address for formal or personal builds; any other publish_environment value
     * logs nothing.
     */
    private void printServiceUrl() {
        String publish_environment = mContext.getResources().getString(R.string.publish_environment);
        if ("formal".equals(publish_environment)) {
            Log.i("Request", mContext.getResources().getString(R.string.server_address_formal));
        } else if ("personal".equals(publish_environment)) {
            Log.i("Request", mContext.getResources().getString(R.string.server_address_personal));
        }
    }

    private void initJPush() {
    }

    /**
     * Looks only at the top task. It returns true when that task's top activity belongs to another
     * package, and false when it belongs to this app or the task list is empty.
     */
    public static boolean isApplicationBackground() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(mContext.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
