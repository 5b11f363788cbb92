/*
 * Stand-in for the Facebook SDK's GraphRequest (Graph API, a plain stand-in). Without a live
 * token every request answers with an error (no JSON). With one, a path answers what a test's own
 * call gave for it (setData, e.g. "me" or "me/friends"); the signed-in user's Open Graph objects
 * are kept here: POST me/objects/<type> creates one, GET lists them, GET/POST <id> reads/updates.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private static final String OBJECTS = "me/objects/";
    /**
     * Static and never cleared here, so data given by setData and objects stored by a POST stay
     * for every later request in the process, where the SDK sends each request to the Graph API
     * over HTTP.
     */
    private static final Map<String, String> DATA = new HashMap<>();
    private static final Map<String, JSONObject> OBJECT_STORE = new LinkedHashMap<>();
    private static int sNextId;

    private final AccessToken accessToken;
    private final String path;
    private final HttpMethod method;
    private Bundle parameters;
    private GraphJSONObjectCallback objectCallback;
    private GraphJSONArrayCallback arrayCallback;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        this.accessToken = accessToken;
        path = graphPath;
        this.parameters = parameters;
        method = httpMethod;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        GraphRequest request = new GraphRequest(accessToken, "me", null, HttpMethod.GET);
        request.objectCallback = callback;
        return request;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        GraphRequest request = new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET);
        request.arrayCallback = callback;
        return request;
    }

    /** A test's own call: what the Graph API answers for this path (null: nothing). */
    public static synchronized void setData(String graphPath, String json) {
        DATA.put(graphPath, json);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public GraphResponse executeAndWait() {
        GraphResponse response = respond();
        deliver(response);
        return response;
    }

    /** Runs the request on a worker thread; the callback runs on the main looper. */
    public void executeAsync() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = respond();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(response);
                    }
                });
            }
        }).start();
    }

    private void deliver(GraphResponse response) {
        if (objectCallback != null) {
            objectCallback.onCompleted(response.getJSONObject(), response);
        }
        if (arrayCallback != null) {
            JSONObject json = response.getJSONObject();
            arrayCallback.onCompleted(json == null ? null : json.optJSONArray("data"), response);
        }
    }

    /**
     * No HTTP request is made: the answer comes from DATA or OBJECT_STORE, with setData winning
     * for a GET, and a path neither one knows gets the error response at the end.
     */
    private GraphResponse respond() {
        if (accessToken == null || accessToken.isExpired()) {
            return new GraphResponse(null, new FacebookRequestError("An active access token must be used."));
        }
        synchronized (GraphRequest.class) {
            try {
                String owner = accessToken.getUserId() + "/";
                JSONObject sent = parameters != null && parameters.getString("object") != null
                        ? new JSONObject(parameters.getString("object")) : new JSONObject();
                if (method == HttpMethod.GET && DATA.get(path) != null) {
                    return new GraphResponse(new JSONObject(DATA.get(path)), null);
                } else if (path.startsWith(OBJECTS) && method == HttpMethod.POST) {
                    String id = String.valueOf(++sNextId);
                    OBJECT_STORE.put(owner + id, sent.put("id", id).put("type", path.substring(OBJECTS.length())));
                    return new GraphResponse(new JSONObject().put("id", id), null);
                } else if (path.startsWith(OBJECTS)) {
                    JSONArray list = new JSONArray();
                    for (Map.Entry<String, JSONObject> entry : OBJECT_STORE.entrySet()) {
                        if (entry.getKey().startsWith(owner)
                                && path.substring(OBJECTS.length()).equals(entry.getValue().getString("type"))) {
                            list.put(new JSONObject().put("id", entry.getValue().getString("id")));
                        }
                    }
                    return new GraphResponse(new JSONObject().put("data", list), null);
                } else if (OBJECT_STORE.containsKey(owner + path) && method == HttpMethod.POST) {
                    JSONObject object = OBJECT_STORE.get(owner + path);
                    OBJECT_STORE.put(owner + path, sent.put("id", path).put("type", object.getString("type")));
                    return new GraphResponse(new JSONObject().put("success", true), null);
                } else if (OBJECT_STORE.containsKey(owner + path)) {
                    return new GraphResponse(new JSONObject(OBJECT_STORE.get(owner + path).toString()), null);
                }
            } catch (JSONException e) {
                return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
            }
        }
        return new GraphResponse(null, new FacebookRequestError("Unknown path components: /" + path));
    }
}
