/*
 * Collects analytics events on one background HandlerThread, counts them in an EventCache, and
 * writes them as encrypted lines through FileStorage, either periodically or once a batch size is
 * reached. An upload action reads the stored lines back and sends them through Uploader. The
 * constructor wires the thread, cache, storage and uploader, but nothing runs until applyConfig
 * copies the configuration and sets started. After that, track and runTask accept work and
 * flushTask reschedules itself every intervalMillis. Every cache, file and upload step is posted
 * to the same handler, so they run one at a time in posting order, and the flush and upload bodies
 * also hold a lock on the class object.
 */
package com.elsavia.tagent;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.elsavia.tool.Logger;
import com.elsavia.tool.Prefs;

import java.util.HashMap;
import java.util.List;

/**
 * <p>可以调用TagentManager#track来收集事件。<p/>
 *
 * <p>
 * 1. 收集事件：TagentManager#track <br/>
 * 2. 写入文件或上报行为日志：TagentManager#runTask <br/>
 * </p>
 */
public class TagentManager implements TagentListener, FileStorage.Encryptor, Uploader
        .UploadListener, Uploader.UploadCallback {
    /**
     * Cache size at which track triggers an immediate flush; it is zero until applyConfig, which
     * does not matter because track drops events until started is set.
     */
    int maxBatch;
    /**
     * Delay for the first flush after applyConfig and for each repost in flushTask; a zero value
     * reposts with no delay.
     */
    long intervalMillis;
    private Context context;
    EventCache cache;
    private FileStorage fileStorage;
    private Uploader uploader;
    /**
     * Set once by applyConfig; it gates track and runTask and turns later applyConfig calls into
     * no-ops, so only the first configuration takes effect.
     */
    private boolean started = false;
    //是否是第一次执行
    private volatile boolean firstRun = true;
    private HandlerThread workerThread;
    /**
     * Bound to workerThread's looper; tracked events, flushes and uploads all run on that one
     * thread in the order they were posted.
     */
    Handler handler;
    /**
     * Action codes understood by runTask; any other value posts a task that does nothing.
     */
    private static final int ACTION_FLUSH = 1;
    private static final int ACTION_UPLOAD = 2;
    private static final String TAG = "TagentManager";

    //执行ACTION_FLUSH的任务
    Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            // runTask only posts the flush, so the write happens in a later message on the same
            // thread; the task then reposts itself, keeping the flush periodic while the looper
            // runs.
            runTask(ACTION_FLUSH);
            handler.postDelayed(this, intervalMillis);
        }
    };

    public TagentManager(Context context, TagentOptions options) {
        this.context = context;
        workerThread = new HandlerThread("TagentManager", android.os.Process
                .THREAD_PRIORITY_DEFAULT);
        // getLooper returns null for a thread that is not alive, so the thread must be started
        // before the handler is created.
        workerThread.start();

        //初始化工作handler
        handler = new Handler(workerThread.getLooper());

        this.cache = new EventCache();

        //初始化存储文件
        this.fileStorage = new FileStorage(context, options);
        //初始化upload，并设置监听
        this.uploader = new Uploader(options);
        // The manager and the file storage both listen to upload events; the storage reports back
        // to this manager as its listener, and the uploader's callback also points here.
        this.uploader.addListener(this);
        this.uploader.addListener(this.fileStorage);
        this.fileStorage.listener = this;
        this.uploader.callback = this;

        // Restores from a stored preference, defaulting to true, whether the first upload has
        // already happened; the upload branch clears it on first use.
        this.firstRun = Prefs.get(this.context)
                .getBoolean("cf79c465b621", true);
    }

    /**
     * 设置配置
     *
     * @param context @see Context
     * @param config  @see TagentConfig
     */
    @Override
    public void applyConfig(Context context, TagentConfig config) {
        // Ignored before the handler exists or once started, so the configuration cannot change
        // while the flush loop runs.
        if (handler == null || started) return;
        if (DebugFlag.enabled) {
            Log.d(TAG, config.toString());
        }
        this.fileStorage.storagePath = config.storagePath;
        this.uploader.serverUrl = config.serverUrl;
        this.uploader.context = context;
        TagentSettings.setContext(context);
        TagentSettings.setChannel(config.channel);
        TagentSettings.setGameId(config.gameId);
        TagentSettings.setUserId(config.userId);
        TagentSettings.setDeviceId(config.deviceId);
        TagentSettings.setAppKey(config.appKey);

        this.maxBatch = config.maxBatch;
        this.intervalMillis = config.intervalMillis;

        if (DebugFlag.enabled) MonitorCounters.reset(context);

        started = true;
        // The first flush comes one interval after configuration; flushTask keeps rescheduling
        // itself from there.
        handler.postDelayed(flushTask, intervalMillis);
    }

    /**
     * 收集事件
     *
     * @param event      事件类型
     * @param properties 参数
     */
    @Override
    public void track(final String event, final HashMap<String, String> properties) {
        // Events sent before applyConfig are dropped, not queued.
        if (handler == null || !started) return;
        // The event is built and cached on the worker thread, so the caller returns at once; the
        // properties map is only read when the posted task runs, so any change the caller makes
        // before then is seen.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Event ev = new Event();
                ev.setProperties(properties, event);
                //缓存事件
                cache.put(ev);
                //检查缓存事件数量，触发动作
                int size = cache.size();
                if (DebugFlag.enabled) {
                    MonitorCounters.incrementEventCount();
                }
                // Example: with maxBatch 50, the 50th cached event posts a flush; a smaller cache
                // waits for the periodic flushTask.
                if (size >= maxBatch) {
                    runTask(ACTION_FLUSH);
                } else if (DebugFlag.enabled) {
                    Log.d(TAG, "record but not write to file, cause cache size not enough ");
                }
            }
        });
    }

    /**
     * 执行动作：写入文件或上报
     *
     * @param action action
     */
    public void runTask(int action) {
        // Only posts; the work runs later on the worker thread, after anything already queued.
        if (handler == null || !started) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (action == ACTION_FLUSH) {
                    if (DebugFlag.enabled) {
                        Log.d(TAG, "action flush");
                    }
                    // Locks the class object, so the flush and upload bodies of every
                    // TagentManager instance exclude each other, not only tasks on this handler.
                    synchronized (TagentManager.class) {
                        boolean result = false;
                        //从预缓存中获取事件列表
                        HashMap<String, Integer> events = cache.snapshot();
                        if (events.isEmpty()) {
                            Logger.log("TagentModel", "begin save to file but cache empty, quit");
                        } else {
                            String time = TagentUtils.getTimestamp();
                            StringBuilder builder = new StringBuilder();
                            // Each entry becomes one line: the key, then ev_vl= and its count,
                            // then `stm= and the flush time shared by all lines, ending with a
                            // backtick and a newline; key k with count 3 at time T gives
                            // kev_vl=3`stm=T`.
                            for (String key : events.keySet()) {
                                builder.append(key);
                                builder.append("ev_vl=");
                                builder.append(events.get(key));
                                builder.append("`stm=");
                                builder.append(time);
                                builder.append("`\n");
                            }
                            if (DebugFlag.enabled) {
                                Log.d("TagentModel", "save to file " + builder.toString());
                            }
                            String content = builder.toString();
                            String encrypted = fileStorage.cipher.encrypt(content);
                            Logger.log("TagentModel", "encrypted upload content: " + encrypted);
                            // An empty encryption result skips the save and leaves result false,
                            // so the cache is kept for the next flush.
                            if (!TextUtils.isEmpty(encrypted)) {
                                result = fileStorage.save(encrypted.getBytes());
                                Logger.log("TagentModel", "save file result : " + result);
                                if (result && DebugFlag.enabled) {
                                    MonitorReporter.reportSaved(events);
                                }
                            }
                        }
                        // The cache is cleared only after a successful save; on failure the next
                        // flush writes the same counts again with a new time.
                        if (result) {
                            cache.events.clear();
                        } else {
                            if (DebugFlag.enabled) {
                                Log.e(TAG, "save to file fail!!!");
                            }
                        }
                    }
                } else if (action == ACTION_UPLOAD) {
                    if (DebugFlag.enabled) {
                        Log.d(TAG, "action upload");
                    }
                    synchronized (TagentManager.class) {
                        // Runs on every upload attempt, even one that then returns because an
                        // upload is already in progress.
                        TagentUtils.prepareDirectory(uploader.context);
                        //如果正在上传，限制
                        if (uploader.uploading) {
                            if (DebugFlag.enabled) {
                                Log.d(TAG, "limit by time or uploading now");
                            }
                            return;
                        }
                        uploader.uploading = true;

                        //首次运行时需要等待2秒
                        boolean waitForDeviceId = false;
                        // The first-run flag is cleared in memory and in preferences before any
                        // upload work, so a first upload that sends nothing still uses up the
                        // first run.
                        if (firstRun) {
                            firstRun = false;
                            Prefs.get(context)
                                    .edit()
                                    .putBoolean("cf79c465b621", false)
                                    .apply();
                            // On Android 10 (Q) and later, an empty device id on the first run
                            // makes this thread sleep two seconds before reading files, which also
                            // delays every task queued behind it.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                String did = TagentUtils.getDeviceId(context);
                                if (TextUtils.isEmpty(did)) {
                                    waitForDeviceId = true;
                                }
                            }
                        }
                        if (waitForDeviceId) {
                            Logger.log(TAG, "upload checking...");
                            try {
                                Thread.sleep(2000);
                            } catch (Throwable ignore) {}
                        }

                        // A null or empty list means nothing is sent.
                        List<String> lst = fileStorage.read();
                        //读文件成功
                        if (lst != null && !lst.isEmpty()) {
                            if (DebugFlag.enabled) {
                                MonitorReporter.report(lst);
                            }

                            // Settings are refreshed before the payload is built; any exception
                            // from refresh, build or send is swallowed, and uploading is still
                            // reset below.
                            try {
                                //刷新参数
                                TagentSettings.refresh();

                                uploader.send(uploader.buildPayload(lst));

                            } catch (Throwable ignore) {}
                        } else {
                            if (DebugFlag.enabled) {
                                Log.d(TAG, "upload list from file is empty");
                            }
                        }

                        uploader.uploading = false;
                    }
                }
            }
        });

    }

    /**
     * 上报监控数据
     */
    @Override
    public void reportMonitor(int size) {
            // Builds a monitor event with rst set to 1 and the given size and passes it to track,
            // so it is cached and flushed like any other event and is dropped if tracking has not
            // started.
            final HashMap<String, String> v = new HashMap<>();
            v.put("rst", "1");
            v.put("size", String.valueOf(size));
            if (DebugFlag.enabled) {
                int eventCount = MonitorCounters.getEventCount();
                int saveCount = MonitorCounters.getSaveCount();
                int getCount = MonitorCounters.getGetCount();
                int cacheCount = cache.size();
                Log.d(TAG, "event count " + eventCount + " save count " + saveCount + " get count " + getCount + "cache count " + cacheCount);
                // The counter fields are added only when saves are at least as many as reads; the
                // three count logs are written either way, with the save and get counts written as
                // 0.
                if (saveCount >= getCount) {
                    v.put("ev_cnt", String.valueOf(eventCount));
                    v.put("sv_cnt", String.valueOf(saveCount));
                    v.put("get_cnt", String.valueOf(getCount));
                    v.put("cch_cnt", String.valueOf(cacheCount));

                    MonitorCounters.writeLog("upl_suc.log", eventCount + "," + saveCount + "," + getCount+ "," + cacheCount);
                }
                MonitorCounters.writeCount("on_event.log", cacheCount);
                MonitorCounters.writeCount("save_file.log", 0);
                MonitorCounters.writeCount("get_file.log", 0);
            }
            v.put("ev_ct", "monitor");
            v.put("ev_ac", "upSuc");
            track("monitor", v);


    }

    /**
     * Does nothing, so the worker thread and the periodic flush keep running after release.
     */
    @Override
    public void release() {
    }
}
