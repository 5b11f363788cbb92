/*
 * Public entry point of the Facebook layer: login, logout, permission requests, link and photo
 * sharing, app invites, friend lookup, permission checks and opening a page. init must run first,
 * because every dialog and login flow registers its callback on the shared sCallbackManager. The
 * host Activity must also forward onActivityResult to loginResultHandler, or none of those
 * callbacks fires. Login either reuses a current valid session or opens the Facebook login screen.
 * loginWithAccessToken then exchanges the Facebook user id for a server token and openId on
 * ExecutorHelper and reports back on the UI thread. getFriends fetches the Graph friend list,
 * resolves openIds through FacebookSdkHelper on the executor, and posts the outcome to the main
 * looper.
 */
package com.tortetix.gamesdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.tortetix.gamesdk.GameSdkApi;
import com.tortetix.gamesdk.GomoLogger;
import com.tortetix.gamesdk.account.session.SessionHelper;
import com.tortetix.gamesdk.account.token.TokenExchanger;
import com.tortetix.gamesdk.common.bean.GomoUser;
import com.tortetix.gamesdk.facebook.callback.FacebookGetFriendsCallback;
import com.tortetix.gamesdk.facebook.callback.FacebookInviteCallback;
import com.tortetix.gamesdk.facebook.callback.FacebookLoginCallback;
import com.tortetix.gamesdk.facebook.callback.FacebookPermissionRequestCallback;
import com.tortetix.gamesdk.facebook.callback.FacebookShareCallback;
import com.tortetix.gamesdk.http.ExecutorHelper;
import com.tortetix.gamesdk.statistics.Protocol104T574;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：封装facebook sdk
 *
 */

public class FacebookSdkManager{
    static final String TAG = "facebook";
    /**
     * Formatted with a Facebook user id to build avatar URLs, both here and in FacebookSdkHelper.
     */
    static final String AVATAR_FORMAT = "http://graph.facebook.com/%s/picture";

    private static final String OPENID_ERROR = "openid is null";
    private static final String TOKEN_ERROR = "token is null";
    private static final String LOGIN_ERROR_IS_LOGIN = "isLoggedIn";

    // 未登录
    private static final int IS_NOT_LOGIN = -1;


    // 登录成功，已经开始默默登录
    private static final int LOGIN_CODE_IS_LOGIN = 0;
    // token拿取错误
    private static final int LOGIN_CODE_TOKEN_ERROR = 1;
    // openid拿取错误
    private static final int LOGIN_CODE_OPENID_ERROR = 2;
    // 其他原因
    private static final int LOGIN_CODE_OTHER = 3;

    // 权限，publish_actions：发表分享
    private static final String PERMISSION_PUBLISH_ACTIONS = "publish_actions";
    // 权限，public_profile：基本信息
    private static final String PERMISSION_PUBLIC_PROFILE = "public_profile";
    // 权限，user_friends：好友信息
    private static final String PERMISSION_USER_FRIENDS = "user_friends";
    // object参数名
    private static final String OBJECT_PARAM = "object";

    // 回调管理器
    public static CallbackManager sCallbackManager;


    /**
     * 初始化参数
     */
    public static void init(Context context){
        // Replaces any earlier manager, so callbacks registered on the old one stop receiving
        // results.
        sCallbackManager = CallbackManager.Factory.create();
        GomoLogger.debug(TAG, "facebook init success");
    }

    /**
     * 登录 facebook
     * @param facebookLoginCallback 回调
     */
    public static void login(final Activity activity, final FacebookLoginCallback facebookLoginCallback){
        // A valid token plus an SDK account skips the login screen and goes straight to the server
        // exchange; no third_login_opt statistic is sent on this path.
        if(FacebookSdkHelper.isLoggedIn()){
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            loginWithAccessToken(activity, accessToken, facebookLoginCallback);
            return;
        }

        // 注册登录回调
        LoginManager.getInstance().registerCallback(sCallbackManager, new FacebookCallback<LoginResult>() {
            // Registered before the login screen opens; it fires only once loginResultHandler
            // forwards the activity result.
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                loginWithAccessToken(activity, accessToken, facebookLoginCallback);
            }

            @Override
            public void onCancel() {
                // Cancel sends 3 to the statistics and calls onCancel, while an error sends no
                // statistic and calls onFailure with LOGIN_CODE_OTHER.
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.third_login_opt, "3");
                if(facebookLoginCallback != null){
                    facebookLoginCallback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException e) {
                GomoLogger.debug(TAG, "FacebookException : " + e.getMessage());
                if(facebookLoginCallback != null){
                    facebookLoginCallback.onFailure(LOGIN_CODE_OTHER, e.getMessage());
                }
            }
        });
        // 第一步调起fb 登录
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(PERMISSION_PUBLIC_PROFILE, PERMISSION_USER_FRIENDS));
        // Sent as soon as the login screen is requested, before any result is known.
        Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.third_login_opt, "1");
    }

    /**
     * 登出facebook
     */
    public static void logout(){
        // Clears the current Facebook token, so the next login or isLoggedIn check sees a
        // logged-out user.
        LoginManager.getInstance().logOut();
    }


    /**
     * 供调用者回调的结果处理
     *
     * @param requestCode 请求code
     * @param resultCode 响应code
     * @param data 返回的数据
     */
    public static void loginResultHandler(int requestCode, int resultCode, Intent data) {
        // Calls made before init are ignored because the manager is still null.
        if(sCallbackManager != null){
            sCallbackManager.onActivityResult(requestCode, resultCode, data);
            GomoLogger.debug(TAG, "requestCode = " + requestCode + ",resultCode = " + resultCode);
        }
    }


    /**
     * 功能：请求Facebook write 权限
     *
     * @param permissions 添加的权限
     */
    public static void facebookRequestPublishPermissions(Activity activity,
                                                         List<String> permissions, FacebookPermissionRequestCallback callback) {
        // The callback is attached to the shared LoginManager, so this request's result reaches it
        // through loginResultHandler, just like a login.
        FacebookSdkHelper.registerPermissionsRequestCallback(sCallbackManager, callback);
        LoginManager.getInstance().logInWithPublishPermissions(activity, permissions);
    }

    /**
     * 功能：请求Facebook read 权限
     *
     * @param permissions 添加的权限
     */
    public static void facebookRequestReadPermissions(Activity activity,
                                                      List<String> permissions, FacebookPermissionRequestCallback callback) {

        // Same flow as the publish request, but it asks for read permissions.
        FacebookSdkHelper.registerPermissionsRequestCallback(sCallbackManager, callback);
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    /**
     * 功能： 分享网页
     *
     * @param activity UI界面的context
     * @param title 网页title
     * @param description 网页的摘要description
     * @param contentUrl 被分享的内容链接
     * @param imageUrl 分享图片的url
     * @param facebookShareCallback 分享监听
     */
    public static void share(final Activity activity, String title,
                             String description, String contentUrl, String imageUrl,
                             final FacebookShareCallback facebookShareCallback) {
        ShareDialog shareDialog = new ShareDialog(activity);
        // The statistics follow the callback: onSuccess sends 1, onCancel 3 and onError 0. A null
        // listener still gets the statistics sent.
        shareDialog.registerCallback(sCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.facebook_share, "1");
                if (facebookShareCallback != null) {
                    facebookShareCallback.onSuccess(result);
                }
            }

            @Override
            public void onCancel() {
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.facebook_share, "3");
                if (facebookShareCallback != null) {
                    facebookShareCallback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.facebook_share, "0");
                // 分享失败
                GomoLogger.debug(TAG, "Facebook share error: " + error.getMessage());
                if (facebookShareCallback != null) {
                    facebookShareCallback.onFailure(error.getMessage());
                }
            }
        });

        // When the dialog cannot show link content, nothing is displayed and no callback or
        // statistic fires.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder().setContentTitle(title)
                    .setContentDescription(description).setContentUrl(Uri.parse(contentUrl))
                    .setImageUrl(Uri.parse(imageUrl)).build();
            shareDialog.show(content);
        }
    }

    /**
     * 功能：分享本地图片
     *
     * @param activity UI界面的context
     * @param sharedBitmap 分享的图片
     * @param facebookShareCallback 分享监听
     */
    public static void shareBitmap(final Activity activity,
                                   Bitmap sharedBitmap, final FacebookShareCallback facebookShareCallback) {
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(sCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.facebook_share, "1");
                if (facebookShareCallback != null) {
                    facebookShareCallback.onSuccess(result);
                }
            }

            @Override
            public void onCancel() {
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.facebook_share, "3");
                if (facebookShareCallback != null) {
                    facebookShareCallback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.facebook_share, "0");
                // 分享失败
                GomoLogger.debug(TAG, "Facebook share error: " + error.getMessage());
                if (facebookShareCallback != null) {
                    facebookShareCallback.onFailure(error.getMessage());
                }
            }
        });

        // Same callbacks and statistics as share; if photo content cannot be shown, the call does
        // nothing more.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhoto photo = new SharePhoto.Builder().setBitmap(sharedBitmap)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo).build();
            shareDialog.show(content);
        }
    }


    /**
     * 邀请
     * @param activity 当前界面
     * @param facebookInviteCallback 邀请监听
     */
    public static void invite(final Activity activity,String appLinkUrl,String previewImageUrl,
                              final FacebookInviteCallback facebookInviteCallback){
        AppInviteDialog inviteDialog = new AppInviteDialog(activity);
        // Reports under facebook_invite with the same 1, 3 and 0 values as sharing.
        inviteDialog.registerCallback(sCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.facebook_invite, "1");
                if (facebookInviteCallback != null) {
                    facebookInviteCallback.onSuccess(result);
                }

            }
            @Override
            public void onCancel() {
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.facebook_invite, "3");
                if (facebookInviteCallback != null) {
                    facebookInviteCallback.onCancel();
                }
            }
            @Override
            public void onError(FacebookException error) {
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.facebook_invite, "0");
                // 邀请失败
                GomoLogger.debug(TAG, "Facebook share error: " + error.getMessage());
                if (facebookInviteCallback != null) {
                    facebookInviteCallback.onFailure(error.getMessage());
                }
            }
        });
        // If the invite dialog cannot be shown, no callback fires.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
            inviteDialog.show(content);
        }

    }


    /**
     * 获取好友列表
     *
     * @param listener 回调
     */
    @SuppressWarnings("unchecked")
    public  static void getFriends(final FacebookGetFriendsCallback listener) {
        // Without a listener there is nowhere to report, so nothing is requested.
        if(listener == null){
            return;
        }
        // 第一步：登录状态
        if (!FacebookSdkHelper.isLoggedIn()){
            // Reported synchronously on the caller's thread with code -1.
            listener.onFailure("please login before getFriends", IS_NOT_LOGIN);
            GomoLogger.debug(TAG, "please login before getFriends");
            return;
        }

        // 第二步 获取好友列表
        final GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(final JSONArray jsonArray, GraphResponse graphResponse) {
                // A null array is reported at once with 404 on the thread running this callback,
                // without switching threads.
                if(jsonArray != null){
                    // 保存fb好友的openId Runnable有可能运行在子线程，需要转换到主线程
                    final Handler handler = new Handler(Looper.getMainLooper());
                    GomoLogger.debug(TAG, "jsonArray: " + jsonArray.toString());
                    // The cache and server work blocks, so it runs on the executor, and the
                    // handler created above sends each outcome back to the main looper.
                    ExecutorHelper.INSTANCE.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Order matters: the first pass fills OpenIdCache and the second
                                // reads it, so reversing them would miss friends resolved by this
                                // call.
                                FacebookSdkHelper.saveFriendsOpenIds(jsonArray);
                                final List<GomoUser> gomoUsers = FacebookSdkHelper.getFriendsOpenId(jsonArray);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(gomoUsers == null){
                                            GomoLogger.info(TAG, "服务器异常: 400");
                                            listener.onFailure("服务器异常",
                                                    400);
                                        }else {
                                            GomoLogger.debug(TAG, "onSuccess");
                                            listener.onSuccess(gomoUsers);
                                        }
                                    }
                                });

                            }catch (final FacebookGetFriendsException e){
                                // A failed server query arrives as FacebookGetFriendsException and
                                // is reported as 402; this catch has to come before the general
                                // Exception catch.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFailure(e.getMessage(),
                                                402);
                                    }
                                });
                            }catch (final Exception e){
                                // Any other failure, such as a JSON parse error or a server reply
                                // that omits a queried id, is reported as 400.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFailure(e.getMessage(), 400);
                                    }
                                });
                            }
                        }
                    });

                }else {
                    GomoLogger.info(TAG, "jsonArray is null: 404");
                    listener.onFailure("jsonArray is null",
                            404);
                }
            }
        });
        // Only id and name are fetched, which getFriendsOpenId needs; the parameters are set
        // before the request runs.
        Bundle params = new Bundle();
        params.putString("fields", "id,name");
        request.setParameters(params);

        String threadName = Thread.currentThread().getName();
        GomoLogger.debug(TAG, "currentThread : " + threadName);
        // Threads not named main post executeAsync to the main looper, while the main thread
        // starts it directly.
        if(!"main".equals(threadName)){
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    request.executeAsync();
                }
            });
        }else{
            // 第三步 开始执行任务
            request.executeAsync();
        }

    }


    /**
     * 检查权限
     *
     * @param permissions 需要检查的权限
     * @return true-所有权限都有，false-其中某项权限没有
     */
    public static boolean checkPermissions(List<String> permissions) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken != null){
            GomoLogger.debug(TAG, "facebook permissions：" + accessToken.getPermissions());
        }
        // A null token gives false. With a token, an empty list gives true, since containsAll of
        // nothing holds.
        return accessToken != null && accessToken.getPermissions().containsAll(permissions);
    }

    /**
     * 打开一个FaceBook主页
     *
     * @param activity 当前界面
     * @param pageId 主页id
     */
    public static void startFBPage(Activity activity, String pageId){
        // Tries the Facebook app scheme first. When no activity handles it, startActivity throws,
        // and the catch opens the web page in a browser instead; that fallback call is not wrapped
        // in its own try.
        try {
            // 如果安装了facebook App
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("fb://page/" + pageId)));
        } catch (Exception e) {
            // 如果未安装facebook App，则会打开浏览器进入facebook网页
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.facebook.com/" + pageId)));
        }
    }

    /**
     * Runs the server side of login for a Facebook token on ExecutorHelper and delivers the result
     * through activity.runOnUiThread, so the activity must stay usable until then.
     */
    private static void loginWithAccessToken(final Activity activity, final AccessToken accessToken,
                                             final FacebookLoginCallback facebookLoginCallback){
        final String uid = accessToken.getUserId();
        GomoLogger.debug(TAG, "facebook Permissions：" + accessToken.getPermissions());
        GomoLogger.debug(TAG, "facebook DeclinedPermissions：" + accessToken.getDeclinedPermissions());


        // 登录
        ExecutorHelper.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                // 第一步 换取服务端的accessToken
                final String token = TokenExchanger.exchangeToken(uid);
                // An empty server token ends the login with LOGIN_CODE_TOKEN_ERROR; the openId and
                // user info are fetched only after a token is obtained.
                if (!TextUtils.isEmpty(token)) {
                    // 第二步 获取openId
                    final String openid = SessionHelper.getOpenId(token);

                    // 第三步 获取用户信息
                    final JSONObject userInfo = FacebookSdkHelper.getUserInfo(accessToken);
                    // The user is built even without profile data. If the id or name is missing,
                    // the JSONException leaves name, avatar and Facebook id all unset, because
                    // they are set only after both reads succeed.
                    final GomoUser gomoUser = new GomoUser();
                    gomoUser.setAccessToken(token);
                    if(userInfo != null){
                        try {
                            String fbId = userInfo.getString("id");
                            String name = userInfo.getString("name");
                            String avatarUrl = String.format(FacebookSdkManager.AVATAR_FORMAT, fbId);
                            gomoUser.setName(name);
                            gomoUser.setAvatarUrl(avatarUrl);
                            gomoUser.setFacebookId(fbId);
                            GomoLogger.debug(TAG, "id : " + fbId + ",name : " + name + ",avatarUrl : " + avatarUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Both outcomes are delivered on the UI thread. The openId decides the result,
                    // and missing profile data does not fail the login.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 第四步 将openId返回
                            if (!TextUtils.isEmpty(openid)) {
                                // The statistic is sent before the callback, and setOpenId is
                                // applied only when a callback exists.
                                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.third_login_state, "1");
                                if (facebookLoginCallback != null) {
                                    gomoUser.setOpenId(openid);
                                    facebookLoginCallback.onSuccess(gomoUser);
                                }
                            } else {
                                if (facebookLoginCallback != null) {
                                    facebookLoginCallback.onFailure(LOGIN_CODE_OPENID_ERROR, OPENID_ERROR);
                                }
                                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.third_login_state, "0",
                                        LOGIN_CODE_OPENID_ERROR, OPENID_ERROR);
                                // Logging out on failure clears the Facebook token, so the next
                                // login opens the login screen instead of reusing this session.
                                logout();
                            }
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Token failures send the statistic before calling back, the reverse
                            // of the openId failure branch, and then log out as well.
                            Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.third_login_state, "0",
                                    LOGIN_CODE_TOKEN_ERROR, TOKEN_ERROR);
                            if (facebookLoginCallback != null) {
                                facebookLoginCallback.onFailure(LOGIN_CODE_TOKEN_ERROR, TOKEN_ERROR);
                            }
                            logout();
                        }
                    });
                }
            }
        });
    }

}
