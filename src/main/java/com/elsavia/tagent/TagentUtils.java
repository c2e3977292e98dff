package com.elsavia.tagent;

import android.content.Context;
import android.provider.Settings;

import java.io.File;

public class TagentUtils {
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** The library's own directory under the app's files, created when missing. */
    public static File prepareDirectory(Context context) {
        File dir = new File(context.getFilesDir(), "tagent");
        dir.mkdirs();
        return dir;
    }

    /** The device's ID, empty when none is known. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
