/*
 * Returns the app-private SharedPreferences file named tagent, which gives the library its own
 * store.
 */
package com.elsavia.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's own preferences.
 */
public class Prefs {
    public static SharedPreferences get(Context context) {
        return context.getSharedPreferences("tagent", Context.MODE_PRIVATE);
    }
}
