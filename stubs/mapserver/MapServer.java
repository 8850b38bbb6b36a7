/*
 * Stand-in for the map server: it answers the two layer lists that the app reads, built from the
 * layer file named by the system property mapserver.layers (stubs/layers.txt by default), one
 * "list id nome" per line. It listens on 127.0.0.1 and points the JVM's http.proxyHost and
 * http.proxyPort at itself, so the app's requests to the map server's host reach it. The map page
 * and its JavaScript are not rebuilt.
 */
package mapserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapServer {

    public static HttpServer start() throws IOException {
        final List<String> lines = Files.readAllLines(Paths.get(System.getProperty("mapserver.layers", "stubs/layers.txt")));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mobilemap-sicilia-nojq/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String list = path.endsWith("/get_baselayers.php") ? "baselayers" : path.endsWith("/get_overlays.php") ? "overlays" : null;
            byte[] body = list == null ? new byte[0] : answer(lines, list).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(list == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    private static String answer(List<String> lines, String list) {
        try {
            JSONArray layers = new JSONArray();
            for (String line : lines) {
                String[] fields = line.split(" ", 3);
                if (fields.length == 3 && fields[0].equals(list)) {
                    layers.put(new JSONObject().put("id", fields[1]).put("nome", fields[2]));
                }
            }
            return new JSONObject().put("success", layers.length() > 0 ? 1 : 0).put(list, layers).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
