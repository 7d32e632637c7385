/*
 * Sends log messages to Android logcat and appends them as lines to a text file in the external
 * storage root. Each public method picks a tag and a level letter (I, W, D or E) and passes them
 * to writeLogFile. Every method except logClassInfo and logClassMessage does both steps only when
 * isDebug() is true, and isDebug() returns false, so those calls do nothing. The two class-based
 * methods still write the file whenever external storage is mounted. The four enabled flags take
 * the application's debug setting, but no method here reads them.
 */
package com.solverex.ai.util;

import android.os.Environment;
import android.util.Log;

import com.solverex.ai.app.AngApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppLogger {
    /** 信息模式是否启用 */
    public final static boolean infoEnabled = AngApplication.IS_DEBUG;

    /** 警告模式是否启用 */
    public final static boolean warnEnabled = AngApplication.IS_DEBUG;

    /** 调试模式是否启用 */
    public final static boolean debugEnabled = AngApplication.IS_DEBUG;

    /** 错误模式是否启用 */
    public final static boolean errorEnabled = AngApplication.IS_DEBUG;

    /**
     * Shared by every file write to stamp each line with a 24-hour time to the second.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /** 记录info级别的消息 */
    public static void logInfo(String message) {
        if (isDebug()) {
            Log.i("angAI", message);
            writeLogFile("angAI", message, "I");
        }
    }

    /** 记录异常日志 */
    public static void logException(String message, Exception exception) {
        if (isDebug()) {
            // Logcat gets the message together with the stack trace, but the file gets only the
            // stack trace text, without the message.
            Log.e("angAI", message, exception);
            writeLogFile("angAI", Log.getStackTraceString(exception), "E");
        }
    }

    /** 记录info级别的消息 */
    public static void logInfoTagged(String tag, String message) {
        if (isDebug()) {
            Log.i(tag, message);
            writeLogFile(tag, message, "I");
        }

    }

    /** 记录warning级别的消息 */
    public static void logWarningTagged(String tag, String message) {
        if (isDebug()) {
            Log.w(tag, message);
            writeLogFile(tag, message, "W");
        }
    }

    /** 记录debug级别的消息 */
    public static void logDebugTagged(String tag, String message) {
        if (isDebug()) {
            Log.d(tag, message);
            writeLogFile(tag, message, "D");
        }
    }

    /** 记录error级别的消息 */
    public static void logErrorTagged(String tag, String message) {
        if (isDebug()) {
            Log.e(tag, message);
            writeLogFile(tag, message, "E");
        }
    }

    public static void logClassInfo(Class<?> clazz, String message) {
        if (isDebug()) {
            Log.i(clazz.getName(), message);
        }
        // This call sits outside the isDebug check, so the line reaches the file even when logcat
        // output is off; logClassMessage behaves identically.
        writeLogFile(clazz.getName(), message, "I");
    }

    public static void logClassMessage(Class<?> clazz, String message) {
        if (isDebug()) {
            Log.i(clazz.getName(), message);
        }
        writeLogFile(clazz.getName(), message, "I");
    }

    public static void logThrowable(String tag, Object msg, Throwable tr) {
        if (isDebug()) {
            // The tag is repeated as a prefix of the message, so tag "Net" with msg 42 gives
            // "Net-42"; the file receives this text without the throwable's stack trace.
            Log.e(tag, tag + "-" + msg, tr);
            writeLogFile(tag, tag + "-" + msg, "E");
        }
    }

    /** 记录Debug信息到文件, 超过2M删除后再写 */
    private static void writeLogFile(String tag, String msg, String level) {

        // Without mounted external storage, nothing is written and no error is raised.
        if (!StorageUtils.isSdCardMounted()) {
            return;
        }

        String logPath = Environment.getExternalStorageDirectory().getPath() + "/Solverex_AI_Log_File.txt";
        File logFile = new File(logPath);

        // Once the file reaches 2 MiB (2,097,152 bytes) it is deleted, and the append below starts
        // a new file, so the older lines are lost rather than rotated.
        if (logFile.exists() && logFile.length() >= (1024 * 1024 * 2)) {
            logFile.delete();
        }

        FileWriter out = null;
        PrintWriter pw = null;
        try {
            /** 这里要设置为true，否则每次都清空，最后文件只有最后一行日志信息 */
            out = new FileWriter(logFile, true);
            pw = new PrintWriter(out);
            java.util.Date nowdate = new java.util.Date(System.currentTimeMillis());
            StringBuffer logMessage = new StringBuffer();

            // Line layout is timestamp, tab, /level/, tag, two spaces and message, then a carriage
            // return before println adds its own line separator.
            logMessage.append(dateFormat.format(nowdate));
            logMessage.append("\t");
            logMessage.append("/").append(level).append("/");
            logMessage.append(tag);
            logMessage.append(":  ");
            logMessage.append(msg);
            logMessage.append('\r');
            pw.println(logMessage);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The FileWriter was flushed above, so closing it first loses nothing; closing the
            // PrintWriter afterwards only releases the wrapper.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (pw != null) {
                try {
                    pw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public static boolean isDebug(){
        return false;
    }
}
