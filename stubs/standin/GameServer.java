/*
 * Stand-in for the game's server (the api and pay hosts that GameServerApi names), a plain
 * stand-in: HTTP on 127.0.0.1 at a free port, every reply with "Server: GOMO". It hands out game
 * tokens (each for the open id of the requesting device's player), keeps backups per open id and
 * name, answers remote configs, takes pay preorders and answers every verification unpaid. Only a
 * test's own call pays an order (payOrder), registers a promo code or a Facebook user, or changes
 * a config. Point the SDK at it with System.setProperty(DnsHelper.PROPERTY, server.address()).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
    private final HttpServer server;
    private final Map<String, String> players = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> facebookUsers = new HashMap<>();
    private final Map<String, JSONObject> backups = new LinkedHashMap<>();
    private final Map<String, Object> configs = new HashMap<>();
    private final Set<String> paidOrders = new HashSet<>();
    private final Map<String, String[]> promoCodes = new HashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    private int counter;

    private GameServer() throws IOException {
        configs.put("is_open_rating_guide", false);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static GameServer start() throws IOException {
        return new GameServer();
    }

    /** host:port of this server. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A test's own call: the order of this verification id is paid. */
    public synchronized void payOrder(String verificationId) {
        paidOrders.add(verificationId);
    }

    /** A test's own call: this Facebook user plays the game under this open id. */
    public synchronized void registerFacebookUser(String facebookId, String openId) {
        facebookUsers.put(facebookId, openId);
    }

    /** A test's own call: this promo code redeems one product. */
    public synchronized void registerPromoCode(String code, String productId, String codeType) {
        promoCodes.put(code, new String[]{productId, codeType});
    }

    public synchronized void setConfig(String name, Object value) {
        configs.put(name, value);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object reply;
        try {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String body = read(exchange.getRequestBody());
            String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            switch (route) {
                case "GET /oauth2/authorize":
                    String player = players.get(query.getOrDefault("device", ""));
                    if (player == null) {
                        player = "o" + ++counter;
                        players.put(query.getOrDefault("device", ""), player);
                    }
                    tokens.put("t" + ++counter, player);
                    reply = new JSONObject().put("access_token", "t" + counter);
                    break;
                case "GET /oauth2/me":
                    String openId = tokens.get(query.get("access_token"));
                    reply = openId != null ? new JSONObject().put("openid", openId) : null;
                    break;
                case "GET /facebook/users":
                    JSONObject users = new JSONObject();
                    for (String id : query.getOrDefault("openids", "").split(",")) {
                        String known = facebookUsers.get(id);
                        users.put(id, known == null ? new JSONObject().put("exists", false)
                                : new JSONObject().put("exists", true).put("openid", known));
                    }
                    reply = users;
                    break;
                case "GET /authorize/facebook":
                case "POST /feedback":
                case "POST /ua/statis":
                    reply = new JSONObject();
                    break;
                case "POST /backup":
                    reply = backup(new JSONObject(body));
                    break;
                case "GET /backup":
                    reply = restore(tokens.get(query.get("access_token")), query.getOrDefault("names", ""));
                    break;
                case "GET /config":
                    JSONObject config = new JSONObject();
                    for (String name : query.getOrDefault("config_names", "").split(",")) {
                        if (configs.containsKey(name)) {
                            config.put(name, configs.get(name));
                        }
                    }
                    reply = config;
                    break;
                default:
                    reply = pay(route, body.isEmpty() ? new JSONObject() : new JSONObject(body));
            }
            if (reply == null) {
                status = route.equals("GET /backup") || route.equals("GET /oauth2/me") ? 401 : 404;
                reply = new JSONObject().put("error", status == 401 ? "invalid token" : "not found");
            }
        } catch (JSONException e) {
            status = 400;
            reply = "{\"error\":\"bad request\"}";
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Server", "GOMO");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject backup(JSONObject request) throws JSONException {
        String openId = request.getString("openid");
        JSONArray items = request.getJSONArray("data");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            backups.put(openId + "/" + item.getString("name"), item);
        }
        return new JSONObject().put("data", items);
    }

    private JSONObject restore(String openId, String names) throws JSONException {
        if (openId == null) {
            return null;
        }
        JSONArray items = new JSONArray();
        for (String name : names.split(",")) {
            JSONObject item = backups.get(openId + "/" + name);
            if (item != null) {
                items.put(item);
            }
        }
        return new JSONObject().put("data", items);
    }

    private JSONObject pay(String route, JSONObject request) throws JSONException {
        JSONObject data = new JSONObject();
        String code = "SUCCESS";
        String message = "";
        switch (route) {
            case "POST /v2/payment/verification/preorder":
                counter++;
                data.put("verificationId", "v" + counter);
                break;
            case "POST /v2/payment/verification":
                String verificationId = request.getJSONObject("payload").optString("verificationId");
                boolean paid = paidOrders.contains(verificationId);
                data.put("verifySuccess", paid).put("paySuccess", paid);
                if (!paid) {
                    code = "FAIL";
                    message = "order not paid";
                }
                break;
            case "POST /v2/payment/verification/acknowledgement":
            case "POST /v1/consumablecode/consumption/acknowledgement":
                break;
            case "POST /v1/consumablecode/consumption":
                String promoCode = request.optString("code");
                String[] product = promoCodes.get(promoCode);
                if (usedCodes.contains(promoCode)) {
                    code = "PATCH_CODE_HAS_CONSUMED";
                    message = "code already used";
                } else if (product == null) {
                    code = "INVALID_PARAM";
                    message = "invalid code";
                } else {
                    usedCodes.add(promoCode);
                    data.put("productId", product[0]).put("codeType", product[1]);
                }
                break;
            default:
                return null;
        }
        return new JSONObject().put("errorResult", new JSONObject().put("errorCode", code).put("errorMsg", message))
                .put("data", data);
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
