package com.elsavia.tagent;

import java.util.HashMap;
import java.util.List;

/**
 * Counts the batches saved and read, for the debug monitor.
 */
public class MonitorReporter {
    public static void reportSaved(HashMap<String, Integer> events) {
        MonitorCounters.saveCount++;
    }

    public static void report(List<String> batches) {
        MonitorCounters.getCount += batches.size();
    }
}
