/*
 * Runs one HTTP download on a background thread for each start command, writes the body to an .apk
 * file in app storage, and reports through its own IDownloadListener methods. Progress calls keep
 * updating one notification, posting only when the whole percent changes. Success replaces that
 * notification with a tap-to-install one and also launches the installer. Failure deletes the
 * partial file and posts an error notification. The fields hold the values from the latest start
 * command and are read by every worker thread.
 */
package com.solverex.ai.common.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import com.solverex.ai.util.AppLogger;
import com.solverex.ai.util.IoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an update package (extras "url", "notificationId", "name") with a progress
 * notification, then opens the installer for it.
 */
public class ApkDownloadService extends Service implements IDownloadListener {
    private static final String TAG = "ApkDownloadService";
    private static final String CHANNEL_ID = "apk_download";

    private NotificationManager mNotificationManager;
    private int mNotificationId;
    private String mName;
    /**
     * Starting at -1 means the first progress call, which reports 0%, always differs and posts the
     * notification.
     */
    private int mLastPercent = -1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // With no url there is nothing to fetch, so this start id is stopped at once, and
        // START_NOT_STICKY keeps the system from restarting the service for it.
        if (intent == null || intent.getStringExtra("url") == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String url = intent.getStringExtra("url");
        // 999 is used when the caller sends no notification id; successful and failed
        // notifications reuse the same id, so they replace the progress one.
        mNotificationId = intent.getIntExtra("notificationId", 999);
        mName = intent.getStringExtra("name");
        // Reset so that the 0% call below posts a fresh notification even after an earlier
        // download on this instance.
        mLastPercent = -1;
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O every notification built by newBuilder() names CHANNEL_ID, so the channel
        // must exist before the first notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, mName,
                    NotificationManager.IMPORTANCE_LOW));
        }
        // Posts the first progress notification before the thread starts; with size 0 the bar is
        // indeterminate.
        onDownloadSize(url, mName, 0, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url);
                // stopSelf(startId) stops the service only when no later start command has
                // arrived, so a newer download keeps the service alive.
                stopSelf(startId);
            }
        }, TAG).start();
        return START_NOT_STICKY;
    }

    private void download(String url) {
        // App-specific external downloads folder; this returns null when external storage is
        // unavailable, and then internal files storage is used.
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        // The file name comes from the "name" extra, so a second download with the same name
        // overwrites the earlier package.
        File file = new File(dir, mName + ".apk");
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(30 * 1000);
            // getContentLength() is -1 when the server sends no length; onDownloadSize then treats
            // the size as unknown and shows 0% with an indeterminate bar.
            long total = conn.getContentLength();
            is = conn.getInputStream();
            os = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int n;
            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
                done += n;
                // Called for every read of up to 8 KB; onDownloadSize drops calls that don't
                // change the percent.
                onDownloadSize(url, mName, done, total);
            }
            // The stream is closed before reporting success so that the installer sees the
            // complete file; setting it to null keeps the finally block from closing it again.
            os.close();
            os = null;
            onDownloadFinish(url, file.getAbsolutePath());
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
            // Removes the partly written file so that a failed download leaves no truncated
            // package behind.
            file.delete();
            onDownloadFail(url, e.getMessage());
        } finally {
            IoUtil.closeQuietly(os);
            IoUtil.closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void onDownloadSize(String url, String moduleName, long downloadedSize, long filesize) {
        // Integer division truncates: 2,500,000 of 10,000,000 bytes gives 250,000,000 / 10,000,000
        // = 25, and 99.9% shows as 99.
        int percent = filesize > 0 ? (int) (downloadedSize * 100 / filesize) : 0;
        // A repeated percent returns early, so a download with a known size posts at most about
        // 101 progress notifications.
        if (percent == mLastPercent) {
            return;
        }
        mLastPercent = percent;
        // Ongoing keeps the user from swiping the progress notification away while the worker
        // still writes to it.
        Notification.Builder builder = newBuilder()
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(moduleName)
                .setContentText("正在下载 " + percent + "%")
                .setProgress(100, percent, filesize <= 0)
                .setOngoing(true);
        mNotificationManager.notify(mNotificationId, builder.build());
    }

    @Override
    public void onDownloadFinish(String url, String path) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        File file = new File(path);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required to start an activity from a Service context, which has no task of
        // its own.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE is added from Android M, where it exists; using mNotificationId as the
        // request code keeps the PendingIntents of different notifications apart.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        Notification.Builder builder = newBuilder()
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(mName)
                .setContentText("下载完成，点击安装")
                .setContentIntent(PendingIntent.getActivity(this, mNotificationId, install, flags))
                .setAutoCancel(true);
        mNotificationManager.notify(mNotificationId, builder.build());
        // The installer opens right away; the auto-cancel notification above lets the user reopen
        // it later.
        startActivity(install);
    }

    @Override
    public void onDownloadPause(String url) {
    }

    @Override
    public void onDownloadFail(String url, String errorMsg) {
        // Posting under the same id replaces the ongoing progress notification; this one is not
        // ongoing, so it can be dismissed.
        Notification.Builder builder = newBuilder()
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(mName)
                .setContentText("下载失败")
                .setAutoCancel(true);
        mNotificationManager.notify(mNotificationId, builder.build());
    }

    @SuppressWarnings("deprecation")
    private Notification.Builder newBuilder() {
        // The channel-aware constructor exists only from Android O; older versions use the
        // deprecated one, which is why the warning is suppressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(this, CHANNEL_ID);
        }
        return new Notification.Builder(this);
    }
}
