/*
 * Stand-in for the feed server the info-flow feed loads its videos from: a small working HTTP
 * server on 127.0.0.1 (a free port). POST /feed takes a VideoFlowRequestBody and answers in
 * VideoFlowResp's format with videos of the asked module from the data file feed_videos.json:
 * status 1 the first page, status 2 the next videos not in recentReceivedVideos (an empty list
 * when none are left). Image and video paths of the data file are served by the same server:
 * GET /image/<id>.png a solid-colour PNG, GET /video/<id> a plain page naming the video.
 */
package standin;

import com.cs.bd.infoflow.sdk.core.InfoPage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

public class FeedServer {
    public static final File DATA_FILE = new File("stubs/standin/feed_videos.json");
    public static final int PAGE_SIZE = 8;

    private final HttpServer server;
    private final JSONObject data;
    private final String baseUrl;

    private FeedServer(File dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (Exception e) {
                    reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
    }

    /**
     * Starts a server over the data file and points the feed loader at it.
     */
    public static FeedServer start() throws Exception {
        FeedServer feedServer = new FeedServer(DATA_FILE);
        System.setProperty(InfoPage.Loader.FEED_URL_PROPERTY, feedServer.getFeedUrl());
        return feedServer;
    }

    public String getFeedUrl() {
        return baseUrl + "/feed";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/feed") && "POST".equals(exchange.getRequestMethod())) {
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            String moduleId = request.optString("moduleId");
            reply(exchange, 200, "application/json", page(request, moduleId).toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/image/")) {
            reply(exchange, 200, "image/png", image(path));
        } else if (path.startsWith("/video/")) {
            String page = "<html><body><h1>Video " + path.substring(7) + "</h1></body></html>";
            reply(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject page(JSONObject request, String moduleId) throws Exception {
        Set<String> received = new HashSet<>();
        JSONArray recent = request.optJSONArray("recentReceivedVideos");
        boolean firstPage = request.optInt("status") == 1;
        for (int i = 0; recent != null && !firstPage && i < recent.length(); i++) {
            received.add(recent.getString(i));
        }
        JSONArray all = data.optJSONArray(moduleId);
        JSONArray videos = new JSONArray();
        for (int i = 0; all != null && i < all.length() && videos.length() < PAGE_SIZE; i++) {
            JSONObject video = new JSONObject(all.getJSONObject(i).toString());
            if (!received.contains(video.getString("videoId"))) {
                video.put("imageUrl", baseUrl + video.optString("imageUrl"));
                video.put("videoUrl", baseUrl + video.optString("videoUrl"));
                videos.put(video);
            }
        }
        JSONObject phead = request.optJSONObject("phead");
        return new JSONObject()
                .put("state", "ok")
                .put("coutry", phead != null ? phead.optString("local") : "")
                .put("moduleId", moduleId)
                .put("videos", videos)
                .put("firehoseIdentityPoolId", "")
                .put("firehoseIdentityPoolIdRegion", "")
                .put("firehoseRegion", "");
    }

    /** A small PNG of one colour chosen by the path. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        int color = (path.hashCode() & 0x7f7f7f) | 0x404040;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
