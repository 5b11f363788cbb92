/*
 * Stand-in for the ad SDK's A/B test request (com.evrotia.commerce.ad): a plain one. It sends
 * nothing and answers an empty config ("{}"), so the SDK keeps its stored choices.
 */
package com.evrotia.commerce.ad.abtest;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AbTestHttpHandler {
    public interface IABTestHttpListener {
        void onFinish(String requestUrl, AbBean response);

        void onException(String requestUrl, int errorCode);
    }

    private final Context context;
    private final String userId;
    private final IABTestHttpListener listener;

    public AbTestHttpHandler(Context context, String userId, IABTestHttpListener listener) {
        this.context = context;
        this.userId = userId;
        this.listener = listener;
    }

    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("pkgname", context.getPackageName());
        return params;
    }

    public void start() {
        startRequest();
    }

    protected void startRequest() {
        listener.onFinish("abtest?" + getParams(), new AbBean("{}"));
    }
}
