/*
 * Stand-in for the activity, reward, online-config and stats servers, which can't be had here: one
 * small HTTP server on 127.0.0.1:80 (stubs/hosts maps their host names to it). Activities come
 * from stubs/server/activities.json and online parameters from stubs/server/config.json.
 */
package localserver;

import com.dataeye.activity.core.SdkUtil;
import com.dataeye.activity.model.ConfigRequest;
import com.dataeye.activity.model.EventRecord;
import com.dataeye.activity.model.HistoryRecord;
import com.dataeye.activity.model.OnlineConfigResponse;
import com.dataeye.activity.protocol.DataReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalServer {

    private static HttpServer server;

    /** the activity ids that each uid has confirmed */
    private static final Map<String, Set<Integer>> confirmed = new HashMap<>();

    /** every upload received, in order */
    public static final List<HistoryRecord> uploads = new CopyOnWriteArrayList<>();

    /** the header of the latest placement request */
    public static volatile JSONObject doorsHeader;

    /** while set, uploads are refused */
    public static volatile boolean failUploads;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
        server.createContext("/deplay/doors", json(LocalServer::doors));
        server.createContext("/deplay/reward/auto", json(LocalServer::autoReward));
        server.createContext("/deplay/reward/confirm", json(LocalServer::confirm));
        server.createContext("/config/update", LocalServer::config);
        server.createContext("/upload", LocalServer::upload);
        server.start();
    }

    private interface JsonAnswer {
        JSONObject answer(JSONObject request) throws IOException, JSONException;
    }

    // a JSON answer to the JSON in the "attr" form field that RewardApi posts
    private static HttpHandler json(JsonAnswer answer) {
        return exchange -> {
            try {
                answer(exchange, 200, answer.answer(attr(exchange)).toString().getBytes(StandardCharsets.UTF_8));
            } catch (JSONException e) {
                answer(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    private static JSONObject attr(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String field : body.split("&")) {
            if (field.startsWith("attr=")) {
                try {
                    return new JSONObject(URLDecoder.decode(field.substring(5), "UTF-8"));
                } catch (JSONException e) {
                    break;
                }
            }
        }
        return new JSONObject();
    }

    private static JSONArray activities() throws IOException, JSONException {
        return new JSONArray(read("activities.json"));
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/server", name)), StandardCharsets.UTF_8);
    }

    private static JSONObject succ(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", "succ").put("data", data);
    }

    /** placements with their activities (all, or the one asked), and the pages to preload */
    private static JSONObject doors(JSONObject request) throws IOException, JSONException {
        doorsHeader = request.optJSONObject("header");
        String asked = request.optJSONObject("data") == null ? "" : request.getJSONObject("data").optString("placement");
        Map<String, JSONObject> placements = new LinkedHashMap<>();
        JSONArray preload = new JSONArray();
        JSONArray all = activities();
        for (int i = 0; i < all.length(); i++) {
            JSONObject activity = all.getJSONObject(i);
            String placement = activity.getString("placement");
            if (!asked.isEmpty() && !asked.equals(placement)) {
                continue;
            }
            JSONObject entry = placements.get(placement);
            if (entry == null) {
                entry = new JSONObject().put("placement", placement).put("num", 0)
                        .put("activity_id_list", new JSONArray()).put("onlineUrl", activity.getString("onlineUrl"));
                placements.put(placement, entry);
            }
            entry.put("num", entry.getInt("num") + 1);
            entry.getJSONArray("activity_id_list").put(activity.getInt("activity_id"));
            preload.put(new JSONObject().put("activity_id", activity.getInt("activity_id"))
                    .put("onlineUrl", activity.getString("onlineUrl")));
        }
        return succ(new JSONObject().put("placementList", new JSONArray(placements.values()))
                .put("preloadActivityList", preload));
    }

    /** the rewards at the placement that the asking uid has not confirmed yet */
    private static JSONObject autoReward(JSONObject request) throws IOException, JSONException {
        String uid = request.getJSONObject("header").optString("uid");
        String placement = request.getJSONObject("data").optString("placement");
        JSONArray rewards = new JSONArray();
        JSONArray all = activities();
        for (int i = 0; i < all.length(); i++) {
            JSONObject activity = all.getJSONObject(i);
            int id = activity.getInt("activity_id");
            if (!placement.equals(activity.getString("placement")) || confirmedBy(uid).contains(id)) {
                continue;
            }
            JSONArray list = activity.getJSONArray("rewards");
            for (int j = 0; j < list.length(); j++) {
                rewards.put(new JSONObject(list.getJSONObject(j).toString()).put("activity_id", id));
            }
        }
        return succ(new JSONObject().put("reward_list", rewards));
    }

    private static JSONObject confirm(JSONObject request) throws JSONException {
        String uid = request.getJSONObject("header").optString("uid");
        JSONArray ids = request.getJSONObject("data").getJSONArray("activityIdList");
        for (int i = 0; i < ids.length(); i++) {
            confirmedBy(uid).add(ids.getInt(i));
        }
        System.out.println("reward server: uid " + uid + " confirmed activities " + ids);
        return succ(new JSONObject());
    }

    private static synchronized Set<Integer> confirmedBy(String uid) {
        return confirmed.computeIfAbsent(uid, k -> new HashSet<>());
    }

    /** the online parameters, with an etag from their content; none when the etag is already held */
    private static void config(HttpExchange exchange) throws IOException {
        try {
            ConfigRequest request = new ConfigRequest();
            request.unpack(new DataReader(SdkUtil.decodeBytes(exchange.getRequestBody().readAllBytes())));
            String text = read("config.json");
            OnlineConfigResponse response = new OnlineConfigResponse();
            response.etag = SdkUtil.hash(text);
            if (response.etag.equals(request.etag)) {
                exchange.sendResponseHeaders(304, -1);
                return;
            }
            JSONObject params = new JSONObject(text);
            response.configMap = new HashMap();
            for (Iterator keys = params.keys(); keys.hasNext(); ) {
                String key = (String) keys.next();
                response.configMap.put(key, params.getString(key));
            }
            answer(exchange, 200, SdkUtil.encodeBytes(response.pack()));
        } catch (JSONException e) {
            answer(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** keeps and prints each HistoryRecord; refuses while failUploads is set */
    private static void upload(HttpExchange exchange) throws IOException {
        HistoryRecord record = new HistoryRecord();
        record.unpack(new DataReader(SdkUtil.decodeBytes(exchange.getRequestBody().readAllBytes())));
        if (failUploads) {
            System.out.println("stats server: upload refused");
            answer(exchange, 500, new byte[0]);
            return;
        }
        uploads.add(record);
        List<String> events = new ArrayList<>();
        if (record.eventList != null) {
            for (Object event : record.eventList) {
                events.add(((EventRecord) event).eventName);
            }
        }
        System.out.println("stats server: upload from uid " + record.uid + ", events " + events + ", reports "
                + (record.ossList == null ? 0 : record.ossList.size()) + ", activateTime " + record.extra.activateTime);
        answer(exchange, 200, new byte[0]);
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
