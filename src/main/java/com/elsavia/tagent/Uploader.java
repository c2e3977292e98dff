/*
 * Turns the stored batches and the TagentSettings values into one JSON body and posts it to
 * serverUrl. On an HTTP 200 answer it calls release() on each registered listener, then reports
 * the batch count to the callback. buildPayload must run before send, because it records the count
 * that send logs and reports.
 */
package com.elsavia.tagent;

import android.content.Context;

import com.elsavia.tool.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts the stored batches with the settings to serverUrl.
 */
public class Uploader {
    public interface UploadListener {
        /** The upload succeeded: what it sent may go. */
        void release();
    }

    public interface UploadCallback {
        void reportMonitor(int size);
    }

    String serverUrl;
    Context context;
    UploadCallback callback;
    volatile boolean uploading;
    private final List<UploadListener> listeners = new ArrayList<>();
    /**
     * Batch count from the latest buildPayload, read by send for its log line and its report.
     */
    private int size;

    public Uploader(TagentOptions options) {
    }

    public void addListener(UploadListener listener) {
        listeners.add(listener);
    }

    public String buildPayload(List<String> batches) throws Exception {
        size = batches.size();
        // JSONArray keeps each batch as one string element, in the order the batches were passed
        // in.
        return new JSONObject()
                .put("appKey", TagentSettings.appKey)
                .put("channel", TagentSettings.channel)
                .put("gameId", TagentSettings.gameId)
                .put("userId", TagentSettings.userId)
                .put("deviceId", TagentSettings.deviceId)
                .put("batches", new JSONArray(batches))
                .toString();
    }

    /** Success releases what was sent and reports it; on failure the files stay for next time. */
    public void send(String payload) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(payload.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            Logger.log("Uploader", "upload " + size + " batches, response " + code);
            // Any other answer returns here after the finally block disconnects, so no listener
            // releases anything and the files stay for the next upload.
            if (code != HttpURLConnection.HTTP_OK) return;
        } finally {
            conn.disconnect();
        }
        for (UploadListener l : listeners) l.release();
        callback.reportMonitor(size);
    }
}
