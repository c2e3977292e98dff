package com.elsavia.tagent;

import java.util.HashMap;

public class EventCache {
    /** Event key to the number of times it was tracked. */
    final HashMap<String, Integer> events = new HashMap<>();

    public void put(Event ev) {
        events.merge(ev.key, 1, Integer::sum);
    }

    /** Events cached, repeats counted. */
    public int size() {
        int size = 0;
        for (int n : events.values()) size += n;
        return size;
    }

    public HashMap<String, Integer> snapshot() {
        return new HashMap<>(events);
    }
}
