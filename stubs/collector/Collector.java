/*
 * Stand-in for the collection server: an HTTP server on 127.0.0.1 (port chosen at start) that
 * takes the upload, decrypts its batches with the same key, keeps and prints the event lines and
 * answers success, or 500 while `fail` is set.
 */
package collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Collector {
    public final List<String> lines = new CopyOnWriteArrayList<>();
    public volatile JSONObject lastPayload;
    public volatile boolean fail;
    private final SecretKeySpec key;
    private final HttpServer server;

    public Collector(String key) throws Exception {
        this.key = new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        int code = 500;
        if (!fail) {
            try {
                JSONObject payload = new JSONObject(new String(ex.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8));
                JSONArray batches = payload.getJSONArray("batches");
                Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE, key);
                for (int i = 0; i < batches.length(); i++) {
                    String text = new String(c.doFinal(Base64.getDecoder().decode(batches.getString(i))),
                            StandardCharsets.UTF_8);
                    for (String line : text.split("\n")) {
                        System.out.println("[collector] " + payload.optString("appKey") + " " + line);
                        lines.add(line);
                    }
                }
                lastPayload = payload;
                code = 200;
            } catch (Exception e) {
                code = 400;
            }
        }
        ex.sendResponseHeaders(code, -1);
        ex.close();
    }
}
