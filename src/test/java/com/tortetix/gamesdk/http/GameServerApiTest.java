/*
 * Checks GameServerApi against the test server that GameSdkTestBase provides, covering
 * authorization and OpenID lookup, Facebook user queries and binding, backup and restore, remote
 * config with the rating guide, feedback, the FAQ URL and statistics pings. Synchronous calls
 * return an HttpResponse that the test reads directly. Asynchronous calls report through callbacks
 * that write their outcome into the shared result reference, and the test polls that reference
 * with await. A test that makes several asynchronous calls resets result to null between them, so
 * each await waits for the newer outcome. Statistics lines written by the calls are checked
 * through records().
 */
package com.tortetix.gamesdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.tortetix.gamesdk.BackupCallback;
import com.tortetix.gamesdk.ConfigCallback;
import com.tortetix.gamesdk.FeedbackListener;
import com.tortetix.gamesdk.GameSdkTestBase;
import com.tortetix.gamesdk.account.session.SessionHelper;
import com.tortetix.gamesdk.account.token.TokenExchanger;
import com.tortetix.gamesdk.common.exception.TokenException;
import com.tortetix.gamesdk.storage.PreferenceStore;
import com.tortetix.gamesdk.widget.GuideDialog;
import com.tortetix.http.HttpCallback;
import com.tortetix.http.dns.DnsHelper;
import com.tortetix.http.response.HttpResponse;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class GameServerApiTest extends GameSdkTestBase {
    /**
     * Shared by every callback in this class. It holds a String on success and an exception or an
     * int code on failure, so tests tell the outcomes apart by type or value.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();

    /**
     * A success stores the fixed marker "sent", because onSuccess carries no data.
     */
    private final FeedbackListener feedback = new FeedbackListener() {
        @Override
        public void onSuccess() {
            result.set("sent");
        }

        @Override
        public void onFailure(Exception e) {
            result.set(e);
        }
    };

    /**
     * Only the int code of a failure is kept, so restoreWithoutTokenFails compares against 401
     * rather than an exception.
     */
    private BackupCallback backupCallback() {
        return new BackupCallback() {
            @Override
            public void onSuccess(String body) {
                result.set(body);
            }

            @Override
            public void onFailure(int code, Exception e) {
                result.set(code);
            }
        };
    }

    @Test
    public void authorizeOpenIdFacebookUsersAndBind() throws Exception {
        HttpResponse auth = GameServerApi.requestAuthorization("facebook", "token");
        // The access_token from the authorization body is the token that the OpenID request needs.
        String token = new JSONObject(auth.getBody()).getString("access_token");
        HttpResponse me = GameServerApi.requestOpenIdInfo(token);
        assertFalse(new JSONObject(me.getBody()).getString("openid").isEmpty());
        // The get_openid record carries a 1 in the status position after the call succeeds.
        assertTrue(records().contains("104||574||get_openid||1||0||"));

        // Only fb2 is registered, so a query for the comma-separated ids "fb2,fb3" returns an
        // object keyed by id, where fb2 maps to openid o77 and fb3 has exists false.
        server.registerFacebookUser("fb2", "o77");
        JSONObject users = new JSONObject(GameServerApi.queryFacebookUsers("fb2,fb3").getBody());
        assertEquals("o77", users.getJSONObject("fb2").getString("openid"));
        assertFalse(users.getJSONObject("fb3").getBoolean("exists"));
        assertEquals(200, GameServerApi.bindFacebookAccount("facebook", "o77").getStatusCode());
    }

    @Test
    public void replyFromAnotherServerOrNoServerIsNull() throws Exception {
        MockWebServer other = new MockWebServer();
        other.enqueue(new MockResponse().setBody("{\"access_token\":\"x\"}"));
        other.start();
        // DnsHelper.PROPERTY sends the request to this other server instead of the test server.
        // Its reply is a well-formed token, yet the call must give null and log a dns_exce record.
        System.setProperty(DnsHelper.PROPERTY, "127.0.0.1:" + other.getPort());
        assertNull(GameServerApi.requestAuthorization("facebook", "token"));
        assertTrue(records().contains("104||574||dns_exce||||0||"));
        other.shutdown();

        // The other server is already shut down, so nothing answers, and the last record is au_opt
        // with status 0.
        assertNull(GameServerApi.requestAuthorization("facebook", "token"));
        assertTrue(records().get(records().size() - 1).startsWith("104||574||au_opt||0||0||"));
        try {
            // An empty token must raise TokenException. Reaching the AssertionError line fails the
            // test.
            GameServerApi.requestOpenIdInfo("");
            throw new AssertionError("no TokenException");
        } catch (TokenException expected) {
        }
    }

    @Test
    public void backupThenRestore() throws Exception {
        // restoreData takes no openId, so it relies on the session that exchangeToken sets up.
        // Without that session the server answers 401, as restoreWithoutTokenFails shows.
        String openId = SessionHelper.getOpenId(TokenExchanger.exchangeToken("fb1"));
        GameServerApi.backupData(openId, "save", 1, new JSONObject().put("level", 3), backupCallback());
        await(() -> result.get() != null);
        assertTrue(result.get() instanceof String);

        result.set(null);
        GameServerApi.restoreData("save", backupCallback());
        await(() -> result.get() != null);
        // The restore body lists the saves under data, and each save's content is the saved JSON
        // as a string, so level 3 is parsed back from that nested string.
        JSONObject saved = new JSONObject((String) result.get()).getJSONArray("data").getJSONObject(0);
        assertEquals(3, new JSONObject(saved.getString("content")).getInt("level"));
    }

    @Test
    public void restoreWithoutTokenFails() {
        GameServerApi.restoreData("save", backupCallback());
        await(() -> result.get() != null);
        assertEquals(401, result.get());
    }

    @Test
    public void configOpensTheRatingGuide() {
        GameServerApi.fetchConfig("is_open_rating_guide", new ConfigCallback() {
            @Override
            public void onSuccess(String response) {
                result.set(response);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                result.set(errorCode);
            }
        });
        await(() -> result.get() != null);
        // Before setConfig, the server answers the key with false.
        assertEquals("{\"is_open_rating_guide\":false}", result.get());

        server.setConfig("is_open_rating_guide", true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The config fetch runs asynchronously, so the GuideDialog appears only later and must be
        // awaited.
        GameServerApi.showRatingGuideIfNeeded(activity, "https://rating.example/game");
        await(() -> ShadowDialog.getLatestDialog() instanceof GuideDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing the positive button stores isRated as true and starts a view of the given
        // rating URL, and both are checked next.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> PreferenceStore.getInstance(app).getBoolean("isRated", false));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://rating.example/game", view.getDataString());
    }

    @Test
    public void feedbackFaqAndStatisticsPing() {
        GameServerApi.sendFeedback(Collections.singletonList("bug"), "crash", "me@mail.example", feedback);
        await(() -> result.get() != null);
        assertEquals("sent", result.get());
        // The FAQ URL carries client_id client1, any device value and a numeric timestamp.
        assertTrue(GameServerApi.getFaqUrl().matches("https://api\\.gameservice\\.example/faq\\?client_id=client1&device=.*&timestamp=\\d+"));

        result.set(null);
        GameServerApi.reportStatistics("o1", new HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                result.set(response.getStatusCode());
            }

            @Override
            public void onError(Exception e) {
                result.set(e);
            }
        });
        await(() -> result.get() != null);
        assertEquals(200, result.get());
    }

    @Test
    public void feedbackWithoutServerFails() {
        // With the server stopped, feedback must end in onFailure even though the email is empty.
        server.stop();
        GameServerApi.sendFeedback(Collections.singletonList("bug"), "crash", "", feedback);
        await(() -> result.get() != null);
        assertTrue(result.get() instanceof Exception);
    }
}
