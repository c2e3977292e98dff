package com.elsavia.tagent;

import android.content.Context;
import android.text.TextUtils;

/**
 * The values sent with every upload.
 */
public class TagentSettings {
    static Context context;
    static String channel;
    static String gameId;
    static String userId;
    static String deviceId;
    static String appKey;

    public static void setContext(Context c) { context = c; }
    public static void setChannel(String v) { channel = v; }
    public static void setGameId(String v) { gameId = v; }
    public static void setUserId(String v) { userId = v; }
    public static void setDeviceId(String v) { deviceId = v; }
    public static void setAppKey(String v) { appKey = v; }

    /** Takes the device's ID once one is known, when the config gave none. */
    public static void refresh() {
        if (TextUtils.isEmpty(deviceId) && context != null) {
            deviceId = TagentUtils.getDeviceId(context);
        }
    }
}
