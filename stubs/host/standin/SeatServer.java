// Stand-in for the seat server: an HTTP server answering SeatInterface's six POST endpoints from
// /seats.json; frame k of seat (row r, number c) is its area's show[(k + r + c) % show size].
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class SeatServer {
    private static HttpServer server;
    private static JsonArray halls;

    public static synchronized void start() throws Exception {
        if (server != null) return;
        halls = JsonParser.parseReader(new InputStreamReader(SeatServer.class.getResourceAsStream("/seats.json"),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("halls");
        URI uri = URI.create(System.getProperty("seat.server", "http://127.0.0.1:18080/bluetooth"));
        final HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        s.createContext(uri.getPath() + "/api/app/seat/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                JsonObject out = new JsonObject();
                try {
                    out.add("result", answer(ex.getRequestURI().getPath().substring(ex.getHttpContext().getPath().length()),
                            JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject()));
                    out.addProperty("code", 0);
                } catch (IllegalArgumentException e) {
                    out.addProperty("code", 1);
                    out.addProperty("message", e.getMessage());
                }
                byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, body.length);
                OutputStream os = ex.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        // The server's threads inherit daemon status from the thread that starts it.
        Thread t = new Thread() {
            @Override
            public void run() {
                s.start();
            }
        };
        t.setDaemon(true);
        t.start();
        t.join();
        server = s;
    }

    /** Requests fail at the network level until start() runs again. */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static JsonElement answer(String op, JsonObject in) {
        JsonArray out = new JsonArray();
        if (op.equals("hall/list")) {
            for (JsonElement h : halls) out.add(copy(h, "id", "hallName"));
            return out;
        }
        if (op.startsWith("floor/") || op.startsWith("area/")) {
            JsonObject hall = find(halls, "id", in, "hallId");
            if (op.startsWith("floor/")) {
                for (JsonElement f : hall.getAsJsonArray("floors")) {
                    JsonObject floor = copy(f, "floorName");
                    floor.add("hallId", hall.get("id"));
                    out.add(floor);
                }
                return out;
            }
            for (JsonElement a : find(hall.getAsJsonArray("floors"), "floorName", in, "floorName").getAsJsonArray("areas"))
                out.add(copy(a, "id", "areaName", "areaIndex"));
            return out;
        }
        JsonArray areas = new JsonArray();
        for (JsonElement h : halls)
            for (JsonElement f : h.getAsJsonObject().getAsJsonArray("floors"))
                areas.addAll(f.getAsJsonObject().getAsJsonArray("areas"));
        JsonObject area = find(areas, "id", in, "areaId");
        int rows = area.get("rows").getAsInt(), seats = area.get("seats").getAsInt();
        if (op.startsWith("row/")) return numbers(rows);
        int row = number(in, "row", rows);
        if (op.startsWith("column/")) return numbers(seats);
        int no = number(in, "column", seats);
        JsonArray show = area.getAsJsonArray("show");
        for (int k = 0; k < show.size(); k++) {
            String data = show.get((k + row + no) % show.size()).getAsString();
            JsonObject frame = new JsonObject();
            frame.addProperty("frameindex", k);
            frame.addProperty("datalength", Base64.getDecoder().decode(data).length);
            frame.addProperty("data", data);
            out.add(frame);
        }
        return out;
    }

    private static String text(JsonObject in, String key) {
        return in.has(key) ? in.get(key).getAsString() : null;
    }

    private static JsonObject find(JsonArray list, String field, JsonObject in, String key) {
        for (JsonElement e : list)
            if (e.getAsJsonObject().get(field).getAsString().equals(text(in, key))) return e.getAsJsonObject();
        throw new IllegalArgumentException("Unknown " + key + " " + text(in, key));
    }

    private static int number(JsonObject in, String key, int max) {
        String s = text(in, key);
        if (s == null || !s.matches("[1-9]\\d{0,4}") || Integer.parseInt(s) > max)
            throw new IllegalArgumentException("Unknown " + key + " " + s);
        return Integer.parseInt(s);
    }

    private static JsonArray numbers(int n) {
        JsonArray out = new JsonArray();
        for (int i = 1; i <= n; i++) out.add(String.valueOf(i));
        return out;
    }

    private static JsonObject copy(JsonElement from, String... fields) {
        JsonObject out = new JsonObject();
        for (String f : fields) out.add(f, from.getAsJsonObject().get(f));
        return out;
    }
}
