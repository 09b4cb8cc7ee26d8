/*
 * Stand-in for the data server (app-data.example) and the update server (updates.example), which
 * can't be had here. The app reaches it through the JVM's proxy setting; it answers from the files
 * in its data folder, read anew for every request.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class StandInServer implements HttpHandler {

    private final File dataDir;

    private StandInServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public static HttpServer start(File dataDir, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new StandInServer(dataDir));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args.length > 0 ? args[0] : "stubs/data"), args.length > 1 ? Integer.parseInt(args[1]) : 8088);
        System.out.println("stand-in server on 127.0.0.1:" + server.getAddress().getPort());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject data;
        try (Reader reader = new InputStreamReader(Files.newInputStream(new File(dataDir, "server.json").toPath()), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        if (path.equals("/index.php/Port/Interface")) {
            Map<String, String> body = form(new String(readAll(exchange), StandardCharsets.UTF_8));
            if (!"initdata".equals(body.get("action"))) {
                reply(exchange, 400, error("unknown action"));
                return;
            }
            // params comes as a JSON object in literal quotes, with trailing white space.
            String params = String.valueOf(body.get("params")).trim().replaceAll("^\"|\"$", "");
            String appid;
            try {
                appid = JsonParser.parseString(params).getAsJsonObject().get("appid").getAsString();
            } catch (RuntimeException e) {
                reply(exchange, 400, error("bad params"));
                return;
            }
            JsonObject app = data.getAsJsonObject("apps").getAsJsonObject(appid);
            reply(exchange, app == null ? 404 : 200, app == null ? error("unknown app") : app.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/huatu/android.php")) {
            JsonObject update = data.getAsJsonObject("updates").getAsJsonObject(String.valueOf(form(exchange.getRequestURI().getRawQuery()).get("app")));
            reply(exchange, update == null ? 404 : 200, update == null ? error("unknown app") : update.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            File file = new File(dataDir, new File(path).getName());
            reply(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : error("not found"));
        }
    }

    private static byte[] error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return fields;
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
