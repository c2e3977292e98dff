/*
 * Starts a local Collector, points a TagentManager's config at its URL and at a folder under the
 * app's files directory, tracks five events, calls runTask(1) then runTask(2), and waits for the
 * collector to receive lines before printing them and stopping it.
 */
package example;

import android.app.Application;

import com.elsavia.tagent.TagentConfig;
import com.elsavia.tagent.TagentManager;
import com.elsavia.tagent.TagentOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;

import collector.Collector;

/** A game's use of Tagent: configure, track, flush and upload to the collector stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TagentExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The collector decrypts batches with a key made from this string, zero-padded to 16
        // bytes; the same string is given to TagentOptions below.
        Collector collector = new Collector("demo-key");

        TagentManager tagent = new TagentManager(app, new TagentOptions("demo-key"));
        TagentConfig config = new TagentConfig();
        config.storagePath = new File(app.getFilesDir(), "tagent-batches").getPath();
        config.serverUrl = collector.url();
        config.channel = "9917";
        config.gameId = "1001";
        config.userId = "player01";
        config.appKey = "demo-app";
        tagent.applyConfig(app, config);

        HashMap<String, String> level = new HashMap<>();
        level.put("lv", "2");
        tagent.track("login", new HashMap<>());
        tagent.track("levelUp", level);
        tagent.track("levelUp", level);
        tagent.track("login", new HashMap<>());
        tagent.track("shop", new HashMap<>());
        tagent.runTask(1);
        tagent.runTask(2);

        // Polls up to 100 times at 100 ms, about 10 seconds, and stops once any line has arrived.
        // Nothing asserts, so an empty run prints 0 and null.
        for (int i = 0; i < 100 && collector.lines.isEmpty(); i++) Thread.sleep(100);
        System.out.println("collector received " + collector.lines.size() + " lines from "
                + collector.lastPayload);
        collector.stop();
    }
}
