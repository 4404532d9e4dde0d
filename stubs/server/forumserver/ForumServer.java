/*
 * Stand-in for the forum server, which can't be had here: a small HTTP server on this machine over
 * forum-data.json. GET /home pages the entries by last_sort_id, 10 a page; GET /weather?city= gives the
 * weather of a known city; GET /settings gives the base settings. A user_key that the data does not
 * know, an unknown cursor or an unknown city answer a non-zero ret with a text.
 */
package forumserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ForumServer {

    /** The data, which a caller may change while the server runs. */
    public final JsonObject data;

    private HttpServer server;

    public ForumServer(String dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(Paths.get(dataFile))).getAsJsonObject();
    }

    /** Listens on 127.0.0.1 at the port of the URL, such as the app's forum_server setting. */
    public void start(String url) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(url).getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = (pair + "=").split("=", -1);
            query.put(parts[0], URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
        }
        String path = exchange.getRequestURI().getPath();
        JsonElement answer = path.equals("/home") ? home(query) : path.equals("/weather") ? weather(query.get("city"))
                : path.equals("/settings") ? data.get("settings") : null;
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject home(Map<String, String> query) {
        String userKey = query.getOrDefault("user_key", "");
        if (!userKey.isEmpty() && !data.getAsJsonArray("user_keys").contains(new JsonPrimitive(userKey))) {
            return answer(1, "登录已过期，请重新登录", null);
        }
        JsonArray entries = data.getAsJsonArray("list");
        int lastSortId = Integer.parseInt(query.getOrDefault("last_sort_id", "0"));
        int start = lastSortId == 0 ? 0 : -1;
        for (int i = 0; i < entries.size() && start < 0; i++) {
            if (!isAd(entries.get(i)) && entries.get(i).getAsJsonObject().get("sort").getAsInt() == lastSortId) {
                start = i + 1;
            }
        }
        if (start < 0) {
            return answer(1, "数据不存在", null);
        }
        // Ads right after the cursor closed the page before: they are not shown again.
        while (lastSortId != 0 && start < entries.size() && isAd(entries.get(start))) {
            start++;
        }
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(start + 10, entries.size()); i++) {
            page.add(entries.get(i));
        }
        JsonObject homeData = new JsonObject();
        homeData.add("weather_open", data.get("weather_open"));
        homeData.add("slide", data.get("slide"));
        homeData.add("list", page);
        return answer(0, "", homeData);
    }

    private JsonObject weather(String city) {
        JsonElement weather = data.getAsJsonObject("weather").get(city == null ? "" : city);
        if (weather == null) {
            return answer(1, "暂无该城市的天气", null);
        }
        return answer(0, "", JsonParser.parseString("{\"weather\": {\"weather\": " + weather + "}}"));
    }

    private static boolean isAd(JsonElement entry) {
        return entry.getAsJsonObject().get("is_ad").getAsInt() == 1;
    }

    private static JsonObject answer(int ret, String text, JsonElement payload) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", ret);
        answer.addProperty("text", text);
        answer.add("data", payload);
        return answer;
    }
}
