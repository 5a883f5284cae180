/*
 * Stands in for the two servers the app talks to, which can't be had here: the sync server
 * (api.example, /rest/Sync/obtener_pokestop.php and obtener_gyms.php) and the map data server
 * (maps-data.example, /rest/pokeparadas.php and gimnasios.php). It answers their form posts from
 * data.json beside this file. The JVM setting -Djdk.net.hosts.file=stubs/hosts points both names
 * at 127.0.0.1, where this listens on port 80.
 */
package gamedata;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class GameDataServer {

    private static final String DATA = "stubs/server/gamedata/data.json";
    /** How far from the posted point the map data server looks, in km. */
    private static final double NEARBY_KM = 1.0;

    private final HttpServer server;
    private final JSONObject data;

    private GameDataServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/rest/Sync/obtener_pokestop.php", exchange -> sync(exchange, "pokestop"));
        server.createContext("/rest/Sync/obtener_gyms.php", exchange -> sync(exchange, "gym"));
        server.createContext("/rest/pokeparadas.php", exchange -> nearby(exchange, "pokestop"));
        server.createContext("/rest/gimnasios.php", exchange -> nearby(exchange, "gym"));
        server.start();
    }

    public static GameDataServer start() throws IOException, JSONException {
        return new GameDataServer(80);
    }

    public void stop() {
        server.stop(0);
    }

    /** The rows past the count the app already holds (rowssqlite), as {"pokestop":[...]}. */
    private void sync(HttpExchange exchange, String table) throws IOException {
        Map<String, String> form = form(exchange);
        JSONArray rows = data.optJSONArray(table);
        JSONArray answer = new JSONArray();
        for (int i = number(form.get("rowssqlite")); i < rows.length(); i++) {
            answer.put(rows.opt(i));
        }
        reply(exchange, table, answer);
    }

    /** The rows within NEARBY_KM of the posted latitude and longitude, as {"info":[...]}. */
    private void nearby(HttpExchange exchange, String table) throws IOException {
        Map<String, String> form = form(exchange);
        JSONArray rows = data.optJSONArray(table);
        JSONArray answer = new JSONArray();
        try {
            double latitude = Double.parseDouble(form.get("latitude"));
            double longitude = Double.parseDouble(form.get("longitude"));
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                if (km(latitude, longitude, row.getDouble("latitude"), row.getDouble("longitude")) <= NEARBY_KM) {
                    answer.put(row);
                }
            }
        } catch (NumberFormatException | NullPointerException | JSONException e) {
            // No usable point: nothing is near it.
        }
        reply(exchange, "info", answer);
    }

    private static int number(String text) {
        try {
            return Math.max(0, Integer.parseInt(text));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, String key, JSONArray rows) throws IOException {
        byte[] body;
        try {
            body = new JSONObject().put(key, rows).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
