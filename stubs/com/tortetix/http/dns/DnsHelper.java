/*
 * Stand-in for the HTTP client library com.tortetix.http (a small working replacement handing on
 * to okhttp): its DNS helper. It records the hosts of the game's server; when the system property
 * "gamesdk.server.host" holds an address (host:port, e.g. the stand-in server on 127.0.0.1),
 * requests for those hosts go there over plain http, path and query kept.
 */
package com.tortetix.http.dns;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import okhttp3.HttpUrl;

public class DnsHelper {
    public static final String PROPERTY = "gamesdk.server.host";

    private static final Set<String> HOSTS = new HashSet<>();
    private static volatile boolean sEnabled;

    public static synchronized void configure(boolean enabled, String apiHost, String payHost) {
        sEnabled = enabled;
        HOSTS.add(apiHost);
        HOSTS.add(payHost);
    }

    /** The url a request for this url is sent to. */
    public static synchronized HttpUrl resolve(HttpUrl url) {
        String address = System.getProperty(PROPERTY);
        if (!sEnabled || TextUtils.isEmpty(address) || !HOSTS.contains(url.host())) {
            return url;
        }
        HttpUrl target = HttpUrl.get("http://" + address);
        return url.newBuilder().scheme("http").host(target.host()).port(target.port()).build();
    }
}
