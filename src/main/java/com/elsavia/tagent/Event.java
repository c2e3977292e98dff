/*
 * Builds an event's cache key from its name and its properties sorted by property name, so equal
 * events give equal strings; for example, pay with {amt=6} gives ev=pay`amt=6`.
 */
package com.elsavia.tagent;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Event {
    /** Identical events (same name and properties) share one key. */
    String key;

    public void setProperties(HashMap<String, String> properties, String event) {
        StringBuilder builder = new StringBuilder("ev=").append(event).append('`');
        if (properties != null) {
            for (Map.Entry<String, String> e : new TreeMap<>(properties).entrySet()) {
                builder.append(e.getKey()).append('=').append(e.getValue()).append('`');
            }
        }
        key = builder.toString();
    }
}
