/*
 * Holds the storage directory, the server URL, the values sent with uploads, the batch size and
 * the flush period; maxBatch defaults to 20 and intervalMillis to 60000, that is one minute.
 */
package com.elsavia.tagent;

/**
 * Settings applied once by TagentManager#applyConfig.
 */
public class TagentConfig {
    public String storagePath;
    public String serverUrl;
    public String channel;
    public String gameId;
    public String userId;
    public String deviceId;
    public String appKey;
    public int maxBatch = 20;
    public long intervalMillis = 60000;

    @Override
    public String toString() {
        return "TagentConfig{storagePath=" + storagePath + ", serverUrl=" + serverUrl
                + ", channel=" + channel + ", gameId=" + gameId + ", userId=" + userId
                + ", deviceId=" + deviceId + ", appKey=" + appKey + ", maxBatch=" + maxBatch
                + ", intervalMillis=" + intervalMillis + "}";
    }
}
