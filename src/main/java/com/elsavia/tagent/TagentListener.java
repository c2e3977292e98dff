/*
 * applyConfig sets tracking up; track records one named event with its properties.
 */
package com.elsavia.tagent;

import android.content.Context;

import java.util.HashMap;

public interface TagentListener {
    void applyConfig(Context context, TagentConfig config);

    void track(String event, HashMap<String, String> properties);
}
