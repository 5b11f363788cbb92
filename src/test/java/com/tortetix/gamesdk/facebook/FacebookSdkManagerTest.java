package com.tortetix.gamesdk.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.widget.AppInviteDialog;
import com.melvalia.voxel.GameActivity;
import com.tortetix.gamesdk.GameSdkTestBase;
import com.tortetix.gamesdk.account.session.SessionHelper;
import com.tortetix.gamesdk.account.token.TokenExchanger;
import com.tortetix.gamesdk.common.bean.GomoUser;
import com.tortetix.gamesdk.common.pref.OpenIdCache;
import com.tortetix.gamesdk.facebook.callback.FacebookGetFriendsCallback;
import com.tortetix.gamesdk.facebook.callback.FacebookInviteCallback;
import com.tortetix.gamesdk.facebook.callback.FacebookLoginCallback;
import com.tortetix.gamesdk.facebook.callback.FacebookPermissionRequestCallback;
import com.tortetix.gamesdk.facebook.callback.FacebookShareCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FacebookSdkManagerTest extends GameSdkTestBase {
    private Activity activity;
    /**
     * Synchronized, because the callbacks can run on other threads while the test thread polls the
     * list in await.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private final FacebookLoginCallback login = new FacebookLoginCallback() {
        @Override
        public void onSuccess(GomoUser user) {
            events.add("login " + user);
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }

        @Override
        public void onFailure(int code, String message) {
            events.add("failure " + code);
        }
    };

    private final FacebookPermissionRequestCallback permission = new FacebookPermissionRequestCallback() {
        @Override
        public void onSuccess() {
            events.add("granted");
        }

        @Override
        public void onFailure() {
            events.add("refused");
        }
    };

    private final FacebookShareCallback share = new FacebookShareCallback() {
        @Override
        public void onSuccess(Sharer.Result result) {
            events.add("shared");
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }

        @Override
        public void onFailure(String message) {
            events.add("failure " + message);
        }
    };

    private final FacebookGetFriendsCallback friends = new FacebookGetFriendsCallback() {
        @Override
        public void onSuccess(List<GomoUser> users) {
            events.add("friends " + users);
        }

        @Override
        public void onFailure(String message, int code) {
            events.add("failure " + code);
        }
    };

    @Before
    public void signedOut() {
        // Each test starts with no Facebook account and a plain Activity, so results arrive only
        // through finishFacebookScreen.
        LoginManager.getInstance().setAccount(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The Facebook screen the SDK opened ends: the host hands its result on. */
    private void finishFacebookScreen(Intent data) {
        // Uses the request code of the screen the SDK just started, so the handler treats the
        // result as that screen's.
        int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        FacebookSdkManager.loginResultHandler(requestCode, Activity.RESULT_OK, data);
    }

    /** A test's own call: a Facebook account signs in and the game session is opened. */
    private String signIn(String facebookId) {
        LoginManager.getInstance().setAccount(facebookId);
        // Signing in goes through a read-permission request, which brings up a Facebook screen
        // that has to be finished.
        FacebookSdkManager.facebookRequestReadPermissions(activity, Collections.singletonList("public_profile"), permission);
        finishFacebookScreen(null);
        // The grant from this sign-in is dropped, so a test sees only the events of its own calls.
        events.clear();
        return SessionHelper.getOpenId(TokenExchanger.exchangeToken(facebookId));
    }

    @Test
    public void theRunningGameHandsTheLoginResultOn() {
        // GameActivity passes activity results on itself; the result with null data gives a cancel
        // and a third_login_opt record.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        FacebookSdkManager.login(game, login);
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        await(() -> !events.isEmpty());
        assertEquals(Collections.singletonList("cancel"), events);
        assertTrue(records().contains("104||574||third_login_opt||3||0||"));
    }

    @Test
    public void loginWithAccountGivesGameUserThenLogout() {
        LoginManager.getInstance().setAccount("fb1");
        // The "me" data gives the name; the avatar URL is built from the Facebook id fb1.
        GraphRequest.setData("me", "{\"id\":\"fb1\",\"name\":\"Ann\"}");
        FacebookSdkManager.login(activity, login);
        finishFacebookScreen(null);
        await(() -> !events.isEmpty());
        String openId = SessionHelper.getOpenId();
        assertEquals("login GomoUser{openId=" + openId + ", name=Ann, avatarUrl=http://graph.facebook.com/fb1/picture,"
                + " facebookId=fb1, accessToken=" + TokenExchanger.getAccessToken() + "}", events.get(0));

        // A second login while signed in calls back without opening a screen, so events grows to 2
        // and nothing is started.
        FacebookSdkManager.login(activity, login);
        await(() -> events.size() == 2);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        FacebookSdkManager.logout();
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void permissionsAreGrantedOnlyToASignedInUser() {
        // With no account the request is refused and the permission stays unchecked.
        FacebookSdkManager.facebookRequestReadPermissions(activity, Collections.singletonList("user_friends"), permission);
        finishFacebookScreen(null);
        assertFalse(FacebookSdkManager.checkPermissions(Collections.singletonList("user_friends")));

        LoginManager.getInstance().setAccount("fb1");
        // Once an account is set, the publish request is granted, so events reads refused then
        // granted.
        FacebookSdkManager.facebookRequestPublishPermissions(activity, Collections.singletonList("publish_actions"), permission);
        finishFacebookScreen(null);
        assertEquals("[refused, granted]", events.toString());
        assertTrue(FacebookSdkManager.checkPermissions(Collections.singletonList("publish_actions")));
    }

    @Test
    public void shareAndInvite() {
        // This share's event is cleared by signIn below; only its statistics record remains to
        // check.
        FacebookSdkManager.share(activity, "Title", "Text", "https://game.example/", "https://game.example/a.png", share);
        finishFacebookScreen(null);
        signIn("fb1");
        FacebookSdkManager.shareBitmap(activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), share);
        finishFacebookScreen(null);
        FacebookSdkManager.invite(activity, "https://game.example/app", "https://game.example/p.png",
                new FacebookInviteCallback() {
                    @Override
                    public void onSuccess(AppInviteDialog.Result result) {
                        events.add("invited");
                    }

                    @Override
                    public void onCancel() {
                        events.add("cancel");
                    }

                    @Override
                    public void onFailure(String message) {
                        events.add("failure " + message);
                    }
                });
        // The error extra on the invite result is reported as a failure carrying the extra's text.
        finishFacebookScreen(new Intent().putExtra("error", "network"));
        assertEquals("[shared, failure network]", events.toString());
        assertTrue(records().containsAll(List.of("104||574||facebook_share||3||0||", "104||574||facebook_share||1||0||",
                "104||574||facebook_invite||0||0||")));
    }

    @Test
    public void friendsWhoPlayAreMappedToOpenIds() {
        signIn("fb1");
        // Two friends come from Graph, but only f2 is known to the server, as o42, so only Bo is
        // returned.
        GraphRequest.setData("me/friends", "{\"data\":[{\"id\":\"f2\",\"name\":\"Bo\"},{\"id\":\"f3\",\"name\":\"Cy\"}]}");
        server.registerFacebookUser("f2", "o42");
        FacebookSdkManager.getFriends(friends);
        await(() -> !events.isEmpty());
        assertEquals("[friends [GomoUser{openId=o42, name=Bo, avatarUrl=http://graph.facebook.com/f2/picture,"
                + " facebookId=f2, accessToken=null}]]", events.toString());
        // The mapping found for f2 is cached by Facebook id.
        assertEquals("o42", OpenIdCache.get("f2"));
    }

    @Test
    public void friendsNeedLoginAndGraphData() {
        // With nobody signed in the failure, -1, comes at once, without any waiting.
        FacebookSdkManager.getFriends(friends);
        assertEquals("[failure -1]", events.toString());
        signIn("fb9");
        // With no Graph data for friends the failure comes asynchronously with 404.
        GraphRequest.setData("me/friends", null);
        FacebookSdkManager.getFriends(friends);
        await(() -> !events.isEmpty());
        assertEquals("[failure 404]", events.toString());
    }

    @Test
    public void gameDataIsSavedAsAFacebookObject() throws Exception {
        String openId = signIn("fb1");
        assertTrue(FacebookDataHelper.saveDataToFacebook("score", openId, new JSONObject().put("level", 5)));
        // A second save under the same key replaces the first, so the read gives level 6.
        assertTrue(FacebookDataHelper.saveDataToFacebook("score", openId, new JSONObject().put("level", 6)));
        JSONObject saved = new JSONObject(FacebookDataHelper.getDataFromFacebook("score", openId));
        assertEquals(6, saved.getJSONObject("data").getInt("level"));
        // A key that was never saved reads as an empty string.
        assertEquals("", FacebookDataHelper.getDataFromFacebook("other", openId));
    }

    @Test
    public void facebookPageOpensInTheAppElseOnTheWeb() {
        FacebookSdkManager.startFBPage(activity, "123");
        assertEquals("fb://page/123", shadowOf(activity).getNextStartedActivity().getDataString());

        // Once resolution is checked and only a browser handles the web URL, the page opens on the
        // web instead.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/123")), browser);
        FacebookSdkManager.startFBPage(activity, "123");
        assertEquals("http://www.facebook.com/123", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
