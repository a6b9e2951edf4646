/*
 * Runs an HTTP server on a free loopback port. Paths under /game/play/ get an HTML page with
 * buttons that call the akopenapi bridge. Every other path gets a JSON reply built from the
 * URL-encoded form fields in the request body. Login gives each gameid/deviceid pair one userid
 * and a fresh token for each call. Logout, pay, idcheck and certification are refused unless the
 * token maps to the posted userid. Tokens, role reports and events are kept in public collections
 * for tests to read. The pay state changes only through setPayState.
 */
package com.prilelor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the SDK server (sign-in, billing, real-name check, event collection, game page),
 * which is not part of this project. It speaks the SDK's protocol on a free loopback port: POSTed
 * form fields in, {"code":0,"msg":"","data":{...}} out, code != 0 on refusal.
 */
public class SdkServer {
    private final HttpServer server;
    private final Map<String, String> userIds = new ConcurrentHashMap<>();
    /** token -> userid, for the sessions that have not ended. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Integer> certified = new ConcurrentHashMap<>();
    public final List<Map<String, String>> roles = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private volatile int payState = 0;
    private final AtomicInteger orders = new AtomicInteger();

    public SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to give HttpContract.SDK_BASE_HOST. */
    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** The state that sdk/pay answers (0 unpaid, 1 paid, 2 awaiting confirmation); no HTTP call sets it. */
    public void setPayState(int state) {
        payState = state;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type;
        if (path.startsWith("/game/play/")) {
            body = gamePage(path.substring("/game/play/".length())).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            JSONObject answer;
            try {
                answer = answer(path, form(exchange.getRequestBody()));
            } catch (JSONException e) {
                throw new IOException(e);
            }
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> f) throws JSONException {
        JSONObject data = new JSONObject();
        String user = tokens.get(f.getOrDefault("token", ""));
        boolean signedIn = user != null && user.equals(f.get("userid"));
        switch (path) {
            case "/sdk/init":
                if (f.getOrDefault("gameid", "").isEmpty() || f.getOrDefault("gamekey", "").isEmpty()) {
                    return refuse("gameid and gamekey are needed");
                }
                return ok(data.put("gameid", f.get("gameid")).put("channelid", f.get("channelid")));
            case "/sdk/login":
                String userId = userIds.computeIfAbsent(f.get("gameid") + "/" + f.get("deviceid"),
                        k -> String.valueOf(10000 + userIds.size()));
                String token = UUID.randomUUID().toString();
                tokens.put(token, userId);
                return ok(data.put("userid", userId).put("token", token));
            case "/sdk/logout":
                if (!signedIn) {
                    return refuse("not signed in");
                }
                tokens.remove(f.get("token"));
                return ok(data);
            case "/sdk/role":
                roles.add(f);
                return ok(data);
            case "/sdk/event":
                events.add(f);
                return ok(data);
            case "/sdk/pay":
                if (!signedIn) {
                    return refuse("not signed in");
                }
                return ok(data.put("orderid", "PO" + orders.incrementAndGet()).put("state", payState));
            case "/sdk/idcheck":
                if (!signedIn) {
                    return refuse("not signed in");
                }
                if (f.getOrDefault("name", "").isEmpty() || f.getOrDefault("idcard", "").length() != 18) {
                    return refuse("name or ID number not valid");
                }
                certified.put(user, 1);
                return ok(data.put("status", 1));
            case "/sdk/certification":
                if (!signedIn) {
                    return refuse("not signed in");
                }
                return ok(data.put("status", certified.getOrDefault(user, 0)));
            default:
                return refuse("unknown call " + path);
        }
    }

    private static String gamePage(String gameId) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Game " + gameId + "</title></head><body>"
                + "<h3>Game " + gameId + "</h3>"
                + "<button onclick=\"akopenapi.login()\">登录</button>"
                + "<button onclick='akopenapi.pay(JSON.stringify({cpbill:String(Date.now()),productid:\"1\","
                + "productname:\"钻石100\",price:0.01,roleid:\"1\",rolename:\"h5\",serverid:\"1\"}))'>支付</button>"
                + "<button onclick='akopenapi.createrole(JSON.stringify({roleid:\"1\",rolename:\"h5\","
                + "rolelevel:1,serverid:\"1\",servername:\"s1\"}))'>创建角色</button>"
                + "<button onclick=\"akopenapi.logout()\">注销</button>"
                + "</body></html>";
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", "").put("data", data);
    }

    private static JSONObject refuse(String msg) throws JSONException {
        return new JSONObject().put("code", 1).put("msg", msg).put("data", new JSONObject());
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> fields = new HashMap<>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
