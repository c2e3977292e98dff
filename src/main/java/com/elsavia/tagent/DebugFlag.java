package com.elsavia.tagent;

public class DebugFlag {
    /** Debug logs and monitor counters; off unless the app turns it on. */
    public static boolean enabled = false;
}
