/*
 * Stand-in for the purchase verification server that PurchaseManager asks (a plain stand-in): an
 * HTTP server on 127.0.0.1 (a free port). GET /microtss-google-publisher/rest/purchases/products
 * answers {"data":{"pedding":false,"tryQueryAfter":0,"paySuccess":false}}: no order is paid. Only
 * a test's own call makes an order paid (pay) or pending (hold). start() points the host named in
 * PurchaseManager at it through NetworkHelper's setting.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PurchaseServer {
    /** NetworkHelper's setting for the host PurchaseManager names. */
    public static final String HOST_PROPERTY = "host.purchases.example";
    public static final String PATH = "/microtss-google-publisher/rest/purchases/products";

    private final HttpServer server;
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    private final Map<String, Long> pending = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private PurchaseServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts a server and points the purchase host at it. */
    public static PurchaseServer start() throws IOException {
        PurchaseServer purchaseServer = new PurchaseServer();
        System.setProperty(HOST_PROPERTY, purchaseServer.getAddress());
        return purchaseServer;
    }

    /** host:port */
    public String getAddress() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** A test's own call: the order is paid. */
    public void pay(String orderId) {
        pending.remove(orderId);
        paid.add(orderId);
    }

    /** A test's own call: the order is pending, to be asked again after tryQueryAfter ms. */
    public void hold(String orderId, long tryQueryAfter) {
        pending.put(orderId, tryQueryAfter);
    }

    /** The orderId of each verification request, in order. */
    public List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod()) || !PATH.equals(exchange.getRequestURI().getPath())) {
            reply(exchange, 404, "not found");
            return;
        }
        String orderId = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query != null ? query.split("&") : new String[0]) {
            if (pair.startsWith("orderId=")) {
                orderId = URLDecoder.decode(pair.substring(8), "UTF-8");
            }
        }
        requests.add(orderId);
        Long tryQueryAfter = pending.get(orderId);
        reply(exchange, 200, "{\"data\":{\"pedding\":" + (tryQueryAfter != null) + ",\"tryQueryAfter\":"
                + (tryQueryAfter != null ? tryQueryAfter : 0) + ",\"paySuccess\":" + paid.contains(orderId) + "}}");
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", code == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
