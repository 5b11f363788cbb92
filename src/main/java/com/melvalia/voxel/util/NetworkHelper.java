/*
 * buildUrl assembles a query string, and sendRequest fetches it on a new thread and answers
 * through the GameMessenger; resolve applies the optional host override before the connection
 * opens. Answers arrive on the main looper carrying the caller's own what and arg2, which the
 * caller uses to match answers to requests.
 */
package com.melvalia.voxel.util;

import android.net.Uri;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * GET requests whose answer goes back through the messenger. The setting "host.&lt;name&gt;" (a
 * system property, "host:port") points a named host at another server, such as a stand-in on
 * 127.0.0.1; unset, the url goes as written.
 */
public class NetworkHelper {
    private final GameMessenger messenger;

    public NetworkHelper(GameMessenger messenger) {
        this.messenger = messenger;
    }

    /** base?k=v&amp;... with the values URL-encoded. */
    public static String buildUrl(String base, String[] keyValues) {
        StringBuilder url = new StringBuilder(base);
        // Reads key and value pairs, dropping an odd trailing key; keys are not encoded. Example:
        // base "/p" with {"a","x y","b",null} gives /p?a=x+y&b=.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(keyValues[i]).append('=');
            try {
                url.append(URLEncoder.encode(keyValues[i + 1] == null ? "" : keyValues[i + 1], "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this exception is never thrown in
                // practice.
                throw new IllegalStateException(e);
            }
        }
        return url.toString();
    }

    /**
     * GET on a background thread; then the messenger gets what, arg1 1 on a 2xx reply else 0,
     * arg2, and the body.
     */
    public void sendRequest(final String url, boolean retry, boolean async, final int what, final int arg2) {
        // Opens one new thread per call, and the messenger is called from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ok = 0;
                String body = null;
                try {
                    // Only the authority can change; path and query stay as given.
                    HttpURLConnection conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
                    // 15 seconds each to connect and to read; a timeout ends in the catch with ok
                    // 0.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    int code = conn.getResponseCode();
                    ok = code >= 200 && code < 300 ? 1 : 0;
                    // A non-2xx reply reads the error stream, so its body still arrives, with arg1
                    // 0. getErrorStream can give null, in which case body stays null.
                    InputStream in = ok == 1 ? conn.getInputStream() : conn.getErrorStream();
                    if (in != null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        // read returns -1 at the end of the stream, which the > 0 test stops on.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                        in.close();
                        body = out.toString("UTF-8");
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // Any failure, such as a bad url or an I/O error mid-read, gives 0; body stays
                    // null unless it was already read.
                    ok = 0;
                }
                if (messenger != null) {
                    // The messenger is the message's target, so it is queued to the main looper.
                    messenger.sendMessage(Message.obtain(messenger, what, ok, arg2, body));
                }
            }
        }).start();
    }

    static String resolve(String url) {
        Uri uri = Uri.parse(url);
        // A url with no host looks up "host.null". A host:port value replaces the authority while
        // keeping scheme, path and query.
        String target = System.getProperty("host." + uri.getHost());
        if (target == null || target.isEmpty()) {
            return url;
        }
        return uri.buildUpon().encodedAuthority(target).build().toString();
    }
}
