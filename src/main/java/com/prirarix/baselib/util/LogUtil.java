/*
 * Sends log messages to logcat, to an in-memory list of the last 200 lines, and to one text file
 * per day under the log directory. Each log call first goes through writeLogFile, which always
 * records the line in memory but writes to disk only when the log directory already exists. A
 * single static writer is shared; it is reopened when it is missing or when the day's file does
 * not exist yet, and each reopen starts a sweep of old files.
 */
package com.prirarix.baselib.util;

import android.text.format.Time;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

public final class LogUtil {
    private static List<String> recentLogs = new LinkedList<>();
    private static SimpleDateFormat logSDF = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat detailSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static BufferedWriter logWriter;
    /**
     * At 7 this is above Log.DEBUG, Log.INFO and Log.ERROR. So ensureLogDirectory does nothing,
     * and logDebug, logInfo and logError return 0 without writing to logcat.
     */
    private static int logLevel = 7;

    public static void ensureLogDirectory() {
        if (logLevel < Log.DEBUG) {
            File f = new File(LogStorageUtil.getLogDirectory());
            if (!f.exists()) {
                f.mkdirs();
            }
        }
    }

    public static String getRecentLogs() {
        StringBuffer stringBuffer = new StringBuffer();
        int size = recentLogs.size();
        for (int i = 0; i < size; i++) {
            // Each entry is followed by a newline, oldest first.
            stringBuffer.append(recentLogs.get(i) + "\n");
        }
        return stringBuffer.toString();
    }

    private static synchronized void addRecentLog(String log) {
        // Keeps at most 200 entries by dropping the oldest one before each add.
        if (recentLogs.size() >= 200) {
            recentLogs.remove(0);
        }
        recentLogs.add(log);
    }

    private static void writeLogFile(String proty, String tag, String msg) {
        addRecentLog(proty + "/" + tag + "    " + msg);
        if (new File(LogStorageUtil.getLogDirectory()).exists()) {
            Time time = new Time();
            time.set(System.currentTimeMillis());
            // Time.month is 0-based, hence the +1. Month and day are not zero-padded, so a
            // single-digit month or day stays one character wide.
            String logDate = time.year + "-" + (time.month + 1) + "-" + time.monthDay;
            File logFile = new File(LogStorageUtil.getLogDirectory(), logDate + "Log.txt");
            File path = logFile.getParentFile();
            if (!path.exists()) {
                path.mkdirs();
            }
            // The writer opens in append mode. When the day's file does not exist yet, the
            // previous writer is closed and replaced, which moves logging to a new file when the
            // date changes.
            if (!logFile.exists() || logWriter == null) {
                try {
                    if (logWriter != null) {
                        logWriter.close();
                    }
                    logWriter = new BufferedWriter(new FileWriter(logFile, true));
                    // Old files are swept only when a writer is opened. An exception from opening
                    // or sweeping is added to the in-memory list.
                    deleteOldLogs();
                } catch (Exception e) {
                    e.printStackTrace();
                    addRecentLog("E/LogError    " + e.getMessage());
                }
            }
            try {
                // Each line is timestamp, level, tag and message, separated by four spaces. It is
                // flushed per line so the file stays current.
                String logData = detailSDF.format(Long.valueOf(System.currentTimeMillis())) + "    " + proty + "    " + tag + "    " + msg;
                logWriter.write(logData);
                logWriter.newLine();
                logWriter.flush();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    // Deletes log files older than seven days
    private static void deleteOldLogs() throws ParseException {
        File flieDir = new File(LogStorageUtil.getLogDirectory());
        File[] files = flieDir.listFiles();
        for (File file : files) {
            String fileName = file.getName();
            // Drops the last 7 characters, the length of "Log.txt", and parses the rest as
            // yyyy-MM-dd. A name that fails to parse throws ParseException into writeLogFile's
            // catch, which ends the sweep.
            String date = fileName.substring(0, fileName.length() - 7);
            long time = logSDF.parse(date).getTime();
            long currentTime = System.currentTimeMillis();
            // 604800000 ms = 7 × 24 × 60 × 60 × 1000.
            if (currentTime - time > 604800000L) {
                file.delete();
            }
        }
    }

    public static int logDebug(String tag, String msg) {
        writeLogFile("D", tag, msg);
        // Writes to logcat only when logLevel is below the level constant. Otherwise it returns 0
        // instead of the value from Log.
        return logLevel < Log.DEBUG ? Log.d(tag, msg) : 0;
    }

    public static int logInfo(String tag, String msg) {
        writeLogFile("I", tag, msg);
        return logLevel < Log.INFO ? Log.i(tag, msg) : 0;
    }

    public static int logError(String tag, String msg) {
        writeLogFile("E", tag, msg);
        return logLevel < Log.ERROR ? Log.e(tag, msg) : 0;
    }

    public static int logErrorWithThrowable(String tag, String msg, Throwable tr) {
        writeLogFile("E", tag, msg);
        // There is no level check here, so this always reaches logcat with the throwable. The file
        // and memory list get only msg.
        return Log.e(tag, msg, tr);
    }

}
