/*
 * Logs a throwable and writes it to a timestamped file holding the time, app version, device,
 * thread name and stack trace. report first picks the directory, creates it through createDir and
 * stops quietly if that fails; an error while writing is logged, never thrown.
 */
package com.solverex.ai.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;

import com.solverex.ai.common.StoragePaths;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes uncaught exceptions to crash files: appDir/crash on external storage when it is
 * mounted, the app's files dir otherwise.
 */
public class CrashReporter {
    private static final String TAG = "CrashReporter";

    public static void report(Throwable e, Context context) {
        if (e == null) {
            return;
        }
        AppLogger.logThrowable(TAG, "uncaught exception", e);
        String dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? StoragePaths.appDir + "/crash" : context.getFilesDir().getAbsolutePath() + "/crash";
        // Without the directory the writer can't open its file, so the report ends after the log
        // line.
        if (!createDir(dir, 0)) {
            return;
        }
        // Second precision and a FileWriter opened without append mean a second report in the same
        // second replaces the first file.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(new File(dir, "crash_" + time + ".log")));
            writer.println("time: " + time);
            // Its own try lets a failed version lookup skip one line while the rest of the report
            // is still written.
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                writer.println("version: " + info.versionName + " (" + info.versionCode + ")");
            } catch (Exception ignored) {
            }
            writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                    + " (" + Build.VERSION.SDK_INT + ")");
            writer.println("thread: " + Thread.currentThread().getName());
            writer.println();
            e.printStackTrace(writer);
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        } finally {
            // Closing flushes what the writers still hold; closeQuietly accepts the null left when
            // opening failed.
            IoUtil.closeQuietly(writer);
        }
    }

    /**
     * Creates the directory with its parents; true when it exists afterwards. flags is reserved,
     * callers pass 0.
     */
    public static boolean createDir(String path, int flags) {
        File dir = new File(path);
        // isDirectory comes first because mkdirs returns false when the directory already exists.
        return dir.isDirectory() || dir.mkdirs();
    }
}
