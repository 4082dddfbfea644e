/* A small stand-in for the maker's two servers, which can't be had here: www.diaryserver.example
 * (backup and restore of a key's entries and pictures) and www.app.example (notices). It does
 * their work for real from what the app sends, keeping each key's entries and pictures in memory,
 * and serves the notices of stubs/notices.json with their pictures. It listens on 127.0.0.1, and
 * the JVM's standard proxy settings (http.proxyHost, http.proxyPort) point the app at it, so the
 * app keeps its URLs. */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MakerServers {

    /** Backed-up entries of each key, as the app sent their fields. */
    public final Map<String, List<Map<String, String>>> entries = new ConcurrentHashMap<>();
    /** Uploaded pictures by file name; a name starts with its key and "_". */
    public final Map<String, byte[]> pictures = new ConcurrentHashMap<>();

    private final Path folder;
    private HttpServer server;

    public MakerServers(Path folder) {
        this.folder = folder;
    }

    /** Starts on the given port (0: any free one) and points the JVM's HTTP proxy at it. */
    public MakerServers start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange);
            } catch (Exception e) {
                send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws Exception {
        String host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = type != null && type.startsWith("multipart/") ? new HashMap<>() : form(new String(body, StandardCharsets.UTF_8));
        String key = form.get("key");
        JSONObject ok = new JSONObject().put("result", "success");

        if (host.equals("www.app.example")) {
            if (path.equals("/db/adslistmulti.php")) {
                JSONArray notices = new JSONArray(new String(Files.readAllBytes(folder.resolve("notices.json")), StandardCharsets.UTF_8));
                JSONArray answer = new JSONArray();
                for (int i = 0; i < notices.length(); i++) {
                    if (notices.getJSONObject(i).getString("appname").equals(form.get("appname"))) {
                        answer.put(notices.getJSONObject(i));
                    }
                }
                send(exchange, 200, answer.toString());
            } else {
                Path picture = folder.resolve(Paths.get(path).getFileName().toString());
                if (Files.exists(picture)) send(exchange, 200, Files.readAllBytes(picture));
                else send(exchange, 404, new byte[0]);
            }
            return;
        }

        switch (path) {
            case "/db/diarybackupdelete.php":
                entries.remove(key);
                send(exchange, 200, ok.toString());
                break;
            case "/YOUKA/images/diaryImageremoveall.php":
                pictures.keySet().removeIf(name -> name.startsWith(key + "_"));
                send(exchange, 200, ok.toString());
                break;
            case "/db/diarybackup.php":
                form.remove("key");
                entries.computeIfAbsent(key, k -> new ArrayList<>()).add(form);
                send(exchange, 200, ok.toString());
                break;
            case "/YOUKA/images/diaryImageupload.php":
                upload(type, body);
                send(exchange, 200, ok.toString());
                break;
            case "/db/diarycheckbackup.php":
            case "/db/diarysync.php":
                JSONArray answer = new JSONArray();
                for (Map<String, String> entry : entries.getOrDefault(key, new ArrayList<>())) {
                    answer.put(new JSONObject(entry));
                }
                send(exchange, 200, answer.toString());
                break;
            default:
                byte[] picture = path.startsWith("/YOUKA/images/") ? pictures.get(path.substring("/YOUKA/images/".length())) : null;
                if (picture != null) send(exchange, 200, picture);
                else send(exchange, 404, new byte[0]);
        }
    }

    /** The fields of a form body: key=value pairs joined by &, each decoded as a form server does. */
    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    /** Keeps the file of a multipart form upload under the file name it was sent with. */
    private void upload(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int name = text.indexOf("filename=\"") + 10;
        String fileName = text.substring(name, text.indexOf('"', name));
        int start = text.indexOf("\r\n\r\n", name) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        byte[] picture = new byte[end - start];
        System.arraycopy(body, start, picture, 0, picture.length);
        pictures.put(fileName, picture);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
