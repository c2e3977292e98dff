package com.elsavia.tagent;

import android.content.Context;

import com.elsavia.tool.Logger;

import java.io.File;
import java.io.FileWriter;

/**
 * Debug counters of tracked, saved and read events, and the monitor log files.
 */
public class MonitorCounters {
    private static Context context;
    static int eventCount;
    static int saveCount;
    static int getCount;

    public static void reset(Context c) {
        context = c;
        eventCount = saveCount = getCount = 0;
    }

    public static void incrementEventCount() { eventCount++; }
    public static int getEventCount() { return eventCount; }
    public static int getSaveCount() { return saveCount; }
    public static int getGetCount() { return getCount; }

    /** Appends a line to the log file. */
    public static void writeLog(String file, String line) {
        write(file, line + "\n", true);
    }

    /** Replaces the file's content with the count. */
    public static void writeCount(String file, int count) {
        write(file, String.valueOf(count), false);
    }

    private static void write(String file, String text, boolean append) {
        try (FileWriter w = new FileWriter(new File(TagentUtils.prepareDirectory(context), file), append)) {
            w.write(text);
        } catch (Exception e) {
            Logger.log("MonitorCounters", "write " + file + " failed: " + e);
        }
    }
}
