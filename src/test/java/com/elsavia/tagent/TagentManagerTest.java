/*
 * Drives TagentManager end to end under Robolectric. Events are tracked and written as encrypted
 * batch files into a batches directory, then uploaded to a Collector built with the same key; the
 * tests check its lines and lastPayload fields. Work posted to the manager's handler runs only
 * when a test idles its looper, so each helper idles after acting. tearDown stops the Collector
 * and turns DebugFlag.enabled back off, because that flag is static and would otherwise carry into
 * later tests.
 */
package com.elsavia.tagent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.elsavia.tool.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

import collector.Collector;

@RunWith(RobolectricTestRunner.class)
public class TagentManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File dir;
    private Collector collector;
    private TagentManager manager;

    @Before
    public void setUp() throws Exception {
        // The configured storage path points here, so counting this directory's entries counts
        // batch files.
        dir = new File(app.getFilesDir(), "batches");
        collector = new Collector("k3y");
        manager = new TagentManager(app, new TagentOptions("k3y"));
    }

    @After
    public void tearDown() {
        collector.stop();
        DebugFlag.enabled = false;
    }

    private void configure(int maxBatch) {
        TagentConfig c = new TagentConfig();
        c.storagePath = dir.getPath();
        c.serverUrl = collector.url();
        c.channel = "9917";
        c.gameId = "g1";
        c.userId = "u1";
        c.deviceId = "d1";
        c.appKey = "ak";
        c.maxBatch = maxBatch;
        c.intervalMillis = 1000;
        manager.applyConfig(app, c);
    }

    private void track(String event, String... kv) {
        HashMap<String, String> p = new HashMap<>();
        // kv alternates keys and values, so track("login", "lv", "1") builds {lv=1}; an odd count
        // throws on the last index.
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        manager.track(event, p);
        idle();
    }

    private void idle() {
        // Runs every task queued on the handler's looper that is due now, without moving the clock
        // forward.
        shadowOf(manager.handler.getLooper()).idle();
    }

    private void run(int action) {
        // The tests pass 1 where they flush the cache and 2 where they upload stored batches.
        manager.runTask(action);
        idle();
    }

    private int batches() {
        String[] names = dir.list();
        return names == null ? 0 : names.length;
    }

    @Test
    public void trackPastMaxBatchWritesEncryptedBatch() throws Exception {
        // With maxBatch 3, the third track writes one file; the two identical logins count twice
        // even though they share one key.
        configure(3);
        track("login", "lv", "1");
        track("login", "lv", "1");
        assertEquals(0, batches());
        track("pay", "amt", "6");
        assertEquals(1, batches());
        String stored = new String(Files.readAllBytes(dir.listFiles()[0].toPath()));
        // The file holds ciphertext, so the event name cannot appear in its bytes, and the cache
        // is emptied once the file is written.
        assertFalse(stored.contains("login"));
        assertTrue(manager.cache.events.isEmpty());
        run(2);
        assertEquals(2, collector.lines.size());
        // The two logins arrive as one line with ev_vl=2 and the pay as one line with ev_vl=1,
        // each followed by stm= and a value.
        assertTrue(collector.lines.stream().anyMatch(l -> l.startsWith("ev=login`lv=1`ev_vl=2`stm=")));
        assertTrue(collector.lines.stream().anyMatch(l -> l.startsWith("ev=pay`amt=6`ev_vl=1`stm=")));
    }

    @Test
    public void configAppliesOnceAndNothingRunsBeforeIt() {
        // Tracking and running before any config must leave nothing behind: afterwards the cache
        // holds only the single a event and no file exists.
        track("early");
        run(1);
        configure(5);
        // The second config is ignored, so maxBatch keeps 5 from the first.
        configure(1);
        assertEquals(5, manager.maxBatch);
        track("a");
        assertEquals(1, manager.cache.size());
        assertEquals(0, batches());
    }

    @Test
    public void flushOfEmptyCacheWritesNothing() {
        configure(5);
        run(1);
        assertEquals(0, batches());
    }

    @Test
    public void flushRunsEveryInterval() {
        configure(100);
        track("a");
        assertEquals(0, batches());
        // Advancing by 1000 ms, the configured interval, triggers the timed flush; a second period
        // writes a second file, so the flush keeps rescheduling itself.
        shadowOf(manager.handler.getLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, batches());
        track("b");
        shadowOf(manager.handler.getLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(2, batches());
    }

    @Test
    public void uploadSendsBatchesWithSettingsAndDeletesThem() throws Exception {
        configure(2);
        track("a");
        track("a");
        // Two tracks at maxBatch 2 write one file, and a successful upload deletes it.
        run(2);
        assertEquals(0, batches());
        assertEquals("ak", collector.lastPayload.getString("appKey"));
        assertEquals("9917", collector.lastPayload.getString("channel"));
        assertEquals("g1", collector.lastPayload.getString("gameId"));
        assertEquals("u1", collector.lastPayload.getString("userId"));
        assertEquals("d1", collector.lastPayload.getString("deviceId"));
        // The upload's report is tracked like any event.
        assertEquals(Integer.valueOf(1), manager.cache.events
                .get("ev=monitor`ev_ac=upSuc`ev_ct=monitor`rst=1`size=1`"));
    }

    @Test
    public void failedUploadKeepsFilesForTheNext() {
        configure(2);
        track("a");
        track("a");
        // A failed upload keeps the file and adds no monitor event, since the success report never
        // runs.
        collector.fail = true;
        run(2);
        assertEquals(1, batches());
        assertTrue(manager.cache.events.isEmpty());
        collector.fail = false;
        // The retry sends the kept file, which shows up as one line for the two a events.
        run(2);
        assertEquals(0, batches());
        assertEquals(1, collector.lines.size());
    }

    @Test
    public void uploadWithNothingStoredSendsNothing() {
        configure(5);
        run(2);
        // With no files stored, no request reaches the Collector.
        assertNull(collector.lastPayload);
    }

    @Test
    public void firstUploadWithoutDeviceIdWaitsOnce() {
        configure(5);
        // The first upload takes at least 2000 ms and sets a flag in Prefs to false; the second
        // upload then finishes in under 2000 ms.
        long start = System.currentTimeMillis();
        run(2);
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertFalse(Prefs.get(app).getBoolean("cf79c465b621", true));
        start = System.currentTimeMillis();
        run(2);
        assertTrue(System.currentTimeMillis() - start < 2000);
    }

    @Test
    public void debugMonitorWritesLogsAfterUpload() throws Exception {
        DebugFlag.enabled = true;
        configure(2);
        track("a");
        track("a");
        run(2);
        File logs = new File(app.getFilesDir(), "tagent");
        // The logs sit in the directory from TagentUtils.prepareDirectory; two have exact expected
        // contents, and the save and get logs need only exist.
        assertEquals("2,1,1,0\n", new String(Files.readAllBytes(new File(logs, "upl_suc.log").toPath())));
        assertEquals("0", new String(Files.readAllBytes(new File(logs, "on_event.log").toPath())));
        assertTrue(new File(logs, "save_file.log").exists());
        assertTrue(new File(logs, "get_file.log").exists());
    }
}
