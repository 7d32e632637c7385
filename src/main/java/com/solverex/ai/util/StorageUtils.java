/*
 * Checks external storage: whether it is mounted, and whether its free space has fallen below 30
 * KB.
 */
package com.solverex.ai.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/** 文件存储
 *
 */
public class StorageUtils {

    /** SD卡是否存在 */
    public static boolean isSdCardMounted() {
        return android.os.Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /** SD卡剩余空间是否不足 */
    public static boolean isSdCardSpaceLow() {
        long sdcardSize = 0;
        String sdcard = Environment.getExternalStorageDirectory().getPath();
        StatFs statFs = new StatFs(new File(sdcard).getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        // Free KB is available blocks × block size / 1024; both operands are held as long, so the
        // product cannot overflow int. For example, 20 blocks of 1024 bytes give 20 KB, which is
        // under 30 and reports low space.
        sdcardSize = availableBlocks * blockSize / 1024; // 剩余空间Kb
        AppLogger.logInfo("sdcardSize  left  kb: " + sdcardSize+"  blockSize  "+blockSize+" availableBlocks "+availableBlocks);
        return sdcardSize < 30;
    }

}
