// Stand-in for the app's backend server (the real one can't be had). It answers the calls of the
// app's APIClient on this machine only, from a JSON data file (stubs/backend/data/sample.json) and
// from what the app sent it, kept in memory. Written from the app's callers (APILogic, the models).
package com.dornemex.beatapp.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Data file keys: modules (array), notification_block_time, app_version, app_build, api_version,
 * users, contents (the app's content objects), loyalties (deals name content_id), beacons, wifis,
 * geofences (each names content_id, ext_contents[].content_id and loyalty_spot.loyalty_id) and
 * campaigns (id, spot_type, spot_id). Answers embed the named contents and loyalties.
 * A loyalty's block_tm is its block time in seconds.
 */
public class BackendServer {

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final JsonObject data;
    private final Path dataDir;
    private HttpServer server;
    private ExecutorService executor;

    // kept from the app's requests
    private final Map<String, Map<String, String>> devicesByUuid = new LinkedHashMap<>();
    private long lastDeviceID = 0;
    private int registrations = 0;
    private final Map<String, int[]> pointsByDeviceLoyalty = new HashMap<>();
    private final Map<String, Long> lastAddByDeviceLoyalty = new HashMap<>();
    private final JsonArray statsSessions = new JsonArray();

    private BackendServer(File dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        dataDir = dataFile.getAbsoluteFile().getParentFile().toPath().normalize();
    }

    /**
     * Loads dataFile and listens on 127.0.0.1 at the port of baseUrl (e.g. http://127.0.0.1:8642).
     */
    public static BackendServer start(String baseUrl, File dataFile) throws IOException {
        BackendServer backend = new BackendServer(dataFile);
        int port = URI.create(baseUrl).getPort();
        backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port == -1 ? 80 : port), 0);
        backend.executor = Executors.newCachedThreadPool();
        backend.server.setExecutor(backend.executor);
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * args: data file path, optional base URL (default http://127.0.0.1:8642).
     */
    public static void main(String[] args) throws IOException {
        String baseUrl = args.length > 1 ? args[1] : "http://127.0.0.1:8642";
        start(baseUrl, new File(args[0]));
        System.out.println("Backend stand-in listening at " + baseUrl + " with data " + args[0]);
    }

    // ---- read accessors for tests

    /**
     * The registered devices: each the fields sent with register_device plus "device_id".
     */
    public synchronized List<Map<String, String>> devices() {
        List<Map<String, String>> res = new ArrayList<>();
        for (Map<String, String> device : devicesByUuid.values()) {
            res.add(new LinkedHashMap<>(device));
        }
        return res;
    }

    /** How many register_device requests came in. */
    public synchronized int registrations() {
        return registrations;
    }

    public synchronized int statsSessionsCount() {
        return statsSessions.size();
    }

    public synchronized int points(long deviceID, long loyaltyID) {
        int[] points = pointsByDeviceLoyalty.get(deviceID + "/" + loyaltyID);
        return points == null ? 0 : points[0];
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String path = exchange.getRequestURI().getPath();
            JsonObject answer;
            switch (path) {
                case "/register_device": answer = registerDevice(params); break;
                case "/users": answer = users(); break;
                case "/beacons": answer = beacons(); break;
                case "/user_beacons": answer = userBeacons(params); break;
                case "/wifis": answer = spotsAnswer("wifis"); break;
                case "/geofences": answer = spotsAnswer("geofences"); break;
                case "/get_campaign": answer = getCampaign(params); break;
                case "/add_loyalty_points": answer = addLoyaltyPoints(params); break;
                case "/save_stats": answer = saveStats(params); break;
                default:
                    sendFile(exchange, path);
                    return;
            }
            if (answer == null) {
                sendJson(exchange, 404, error("not found: " + path));
            } else {
                sendJson(exchange, 200, answer);
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 400, error(String.valueOf(e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> res = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) return res;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            res.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return res;
    }

    private static String required(Map<String, String> params, String key) {
        String value = params.get(key);
        if (value == null) throw new IllegalArgumentException("missing " + key);
        return value;
    }

    private static JsonObject error(String message) {
        JsonObject res = new JsonObject();
        res.addProperty("error", message);
        return res;
    }

    private void sendJson(HttpExchange exchange, int code, JsonObject answer) throws IOException {
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, code, bytes);
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * getFile: the bytes of the data folder's file at path; 404 when absent or outside the folder.
     */
    private void sendFile(HttpExchange exchange, String path) throws IOException {
        Path file = dataDir.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!"GET".equals(exchange.getRequestMethod()) || !file.startsWith(dataDir) || file.equals(dataDir) || !Files.isRegularFile(file)) {
            sendJson(exchange, 404, error("not found: " + path));
            return;
        }
        String name = file.getFileName().toString();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                : name.endsWith(".wav") ? "audio/wav" : "application/octet-stream");
        send(exchange, 200, Files.readAllBytes(file));
    }

    // ---- endpoints

    private synchronized JsonObject registerDevice(Map<String, String> params) {
        String uuid = required(params, "device[uuid]");
        registrations++;
        Map<String, String> device = devicesByUuid.get(uuid);
        String deviceID = device != null ? device.get("device_id") : String.valueOf(++lastDeviceID);
        device = new LinkedHashMap<>(params);
        device.put("device_id", deviceID);
        devicesByUuid.put(uuid, device);

        JsonObject res = new JsonObject();
        res.addProperty("device_id", Long.parseLong(deviceID));
        List<String> modules = new ArrayList<>();
        for (JsonElement module : data.getAsJsonArray("modules")) {
            modules.add(module.getAsString());
        }
        res.addProperty("modules", String.join(";", modules));
        JsonObject wlsSettings = new JsonObject();
        wlsSettings.add("notification_block_time", data.get("notification_block_time"));
        res.add("wls_settings", wlsSettings);
        return res;
    }

    private JsonObject users() {
        JsonObject res = new JsonObject();
        res.add("users", data.getAsJsonArray("users").deepCopy());
        return res;
    }

    private JsonObject beacons() {
        JsonObject res = spotsAnswer("beacons");
        res.add("app_version", data.get("app_version"));
        res.add("app_build", data.get("app_build"));
        res.add("api_version", data.get("api_version"));
        return res;
    }

    private JsonObject userBeacons(Map<String, String> params) {
        long userID = Long.parseLong(required(params, "user[id]"));
        JsonArray beacons = new JsonArray();
        for (JsonElement spot : data.getAsJsonArray("beacons")) {
            if (spot.getAsJsonObject().get("user_id").getAsLong() == userID) {
                beacons.add(spotOut(spot.getAsJsonObject()));
            }
        }
        JsonObject res = new JsonObject();
        res.add("beacons", beacons);
        return res;
    }

    private JsonObject spotsAnswer(String listKey) {
        JsonArray spots = new JsonArray();
        for (JsonElement spot : data.getAsJsonArray(listKey)) {
            spots.add(spotOut(spot.getAsJsonObject()));
        }
        JsonObject res = new JsonObject();
        res.add(listKey, spots);
        return res;
    }

    private JsonObject getCampaign(Map<String, String> params) {
        long campaignID = Long.parseLong(required(params, "campaign_id"));
        for (JsonElement el : data.getAsJsonArray("campaigns")) {
            JsonObject campaign = el.getAsJsonObject();
            if (campaign.get("id").getAsLong() != campaignID) continue;
            String spotType = campaign.get("spot_type").getAsString();
            JsonObject spot = byID(data.getAsJsonArray(spotType + "s"), campaign.get("spot_id").getAsLong());
            if (spot == null) return null;
            JsonObject res = new JsonObject();
            res.addProperty("campaign_id", campaignID);
            res.addProperty("spot_type", spotType);
            res.add("spot", spotOut(spot));
            return res;
        }
        return null;
    }

    /**
     * Adds add_points when force_add is "1" or the loyalty has auto_points, and its block time
     * has passed since this device's last add; never beyond max_points. can_add_points tells
     * whether another add would be allowed now.
     */
    private synchronized JsonObject addLoyaltyPoints(Map<String, String> params) {
        String deviceID = required(params, "device_id");
        long loyaltyID = Long.parseLong(required(params, "loyalty_id"));
        int addPoints = Integer.parseInt(required(params, "add_points"));
        boolean forceAdd = "1".equals(params.get("force_add"));
        JsonObject loyalty = byID(data.getAsJsonArray("loyalties"), loyaltyID);
        if (loyalty == null) return null;

        String key = deviceID + "/" + loyaltyID;
        int[] points = pointsByDeviceLoyalty.computeIfAbsent(key, k -> new int[1]);
        int maxPoints = loyalty.get("max_points").getAsInt();
        long blockMillis = Long.parseLong(loyalty.get("block_tm").getAsString()) * 1000;
        boolean autoPoints = loyalty.get("auto_points").getAsBoolean();
        long now = System.currentTimeMillis();

        boolean added = false;
        if ((forceAdd || autoPoints) && blockPassed(key, blockMillis, now) && points[0] < maxPoints && addPoints > 0) {
            points[0] = Math.min(maxPoints, points[0] + addPoints);
            lastAddByDeviceLoyalty.put(key, now);
            added = true;
        }
        boolean canAdd = blockPassed(key, blockMillis, now) && points[0] < maxPoints;

        JsonObject res = new JsonObject();
        res.addProperty("points", points[0]);
        res.addProperty("points_added", added ? 1 : 0);
        res.addProperty("can_add_points", canAdd ? 1 : 0);
        return res;
    }

    private boolean blockPassed(String key, long blockMillis, long now) {
        Long lastAdd = lastAddByDeviceLoyalty.get(key);
        return lastAdd == null || now - lastAdd >= blockMillis;
    }

    private synchronized JsonObject saveStats(Map<String, String> params) {
        required(params, "device_id");
        JsonArray sessions = JsonParser.parseString(required(params, "sessions_json")).getAsJsonArray();
        statsSessions.addAll(sessions);
        JsonObject res = new JsonObject();
        res.addProperty("saved", sessions.size());
        return res;
    }

    // ---- building spots from the data

    private static JsonObject byID(JsonArray list, long id) {
        for (JsonElement el : list) {
            if (el.getAsJsonObject().get("id").getAsLong() == id) return el.getAsJsonObject();
        }
        return null;
    }

    private JsonObject content(JsonElement contentID) {
        JsonObject content = byID(data.getAsJsonArray("contents"), contentID.getAsLong());
        if (content == null) throw new IllegalStateException("data names unknown content " + contentID);
        return content.deepCopy();
    }

    /**
     * Copies a data object, replacing content_id with the content and ext_contents[].content_id
     * with theirs.
     */
    private JsonObject withContents(JsonObject source) {
        JsonObject res = source.deepCopy();
        JsonElement contentID = res.remove("content_id");
        if (contentID != null) {
            res.add("content", content(contentID));
        }
        JsonArray extContents = new JsonArray();
        if (source.has("ext_contents")) {
            for (JsonElement el : source.getAsJsonArray("ext_contents")) {
                JsonObject extContent = el.getAsJsonObject().deepCopy();
                extContent.add("content", content(extContent.remove("content_id")));
                extContents.add(extContent);
            }
        }
        res.add("ext_contents", extContents);
        return res;
    }

    private JsonObject spotOut(JsonObject spot) {
        JsonObject res = withContents(spot);
        if (spot.has("loyalty_spot")) {
            JsonObject loyaltySpot = spot.getAsJsonObject("loyalty_spot").deepCopy();
            long loyaltyID = loyaltySpot.remove("loyalty_id").getAsLong();
            JsonObject loyalty = byID(data.getAsJsonArray("loyalties"), loyaltyID);
            if (loyalty == null) throw new IllegalStateException("data names unknown loyalty " + loyaltyID);
            loyalty = loyalty.deepCopy();
            JsonArray deals = new JsonArray();
            if (loyalty.has("deals")) {
                for (JsonElement deal : loyalty.getAsJsonArray("deals")) {
                    deals.add(withContents(deal.getAsJsonObject()));
                }
            }
            loyalty.add("deals", deals);
            loyaltySpot.add("loyalty", loyalty);
            res.add("loyalty_spot", loyaltySpot);
        }
        return res;
    }
}
