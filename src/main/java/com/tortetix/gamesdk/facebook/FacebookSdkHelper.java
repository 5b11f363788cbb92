/*
 * Blocking Graph and game-server helpers used by FacebookSdkManager. Friend resolution makes two
 * passes over the same Graph friends array. saveFriendsOpenIds asks the game server for the
 * openIds of friends not yet in OpenIdCache and stores the ones that exist. getFriendsOpenId then
 * builds GomoUser entries from that cache, so it must run after the first pass to see the new
 * results. isLoggedIn combines the Facebook token state with the SDK's own session, and
 * registerPermissionsRequestCallback reduces login callbacks to success or failure.
 */
package com.tortetix.gamesdk.facebook;

import android.os.Bundle;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.tortetix.gamesdk.GomoLogger;
import com.tortetix.gamesdk.account.session.SessionHelper;
import com.tortetix.gamesdk.common.bean.GomoUser;
import com.tortetix.gamesdk.common.pref.OpenIdCache;
import com.tortetix.gamesdk.facebook.callback.FacebookPermissionRequestCallback;
import com.tortetix.gamesdk.http.GameServerApi;
import com.tortetix.http.response.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook
 *
 */

class FacebookSdkHelper {
    /**
     * 获取用户数据{@code GomoUser}
     * @param accessToken fb accessToken
     * @return JSONObject 用户基本信息
     */
    @WorkerThread
    static JSONObject getUserInfo(AccessToken accessToken){
        Bundle params = new Bundle();
        // Only id and name are requested; loginWithAccessToken reads both of them.
        params.putString("fields", "id,name");
        final GraphRequest request = GraphRequest.newMeRequest(accessToken, null);
        request.setParameters(params);
        // Runs the request synchronously on the calling thread, hence the worker-thread
        // requirement; a response with no JSON body gives null.
        GraphResponse response = request.executeAndWait();
        return response == null ? null : response.getJSONObject();
    }

    /**
     * 保存fb好友的openId
     * @param jsonArray 好友ids
     */
    @WorkerThread
    static void saveFriendsOpenIds(JSONArray jsonArray) throws Exception{
        // 第一步查重
        List<String> saveFacebookIds = new ArrayList<String>();
        String facebookIds = "";
        // An empty array returns before the cache or the server is touched.
        int length = jsonArray.length();
        if(length == 0){
            return;
        }
        // Friends already mapped in OpenIdCache are skipped. Each other id is appended with a
        // trailing comma, e.g. ids 1 and 2 build "1,2,", which the trim below turns into "1,2".
        for (int i = 0; i < length; i++) {
            try {
                // An entry without an id is logged and skipped. A non-object entry throws
                // ClassCastException, which is not caught here and leaves the method.
                JSONObject friend = (JSONObject) jsonArray.get(i);
                String fbId = friend.getString("id");
                String cacheOpenId = OpenIdCache.get(fbId);
                if(TextUtils.isEmpty(cacheOpenId)){
                    facebookIds += fbId + ",";
                    saveFacebookIds.add(fbId);
                }else{
                    GomoLogger.debug(FacebookSdkManager.TAG, fbId + " --> " + cacheOpenId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // When every friend is already cached, no server request is made.
        if(TextUtils.isEmpty(facebookIds)){
            return;
        }
        facebookIds = facebookIds.substring(0, facebookIds.length()-1);
        GomoLogger.debug(FacebookSdkManager.TAG, "好友ids:" + facebookIds);

        // 第二步，批量查询facebook好友的openid
        HttpResponse response = GameServerApi.queryFacebookUsers(facebookIds);
        // A null server response ends the pass silently, and getFriendsOpenId then returns only
        // friends cached earlier.
        if (response == null){
            return;
        }
        // 请求结果异常
        if(!response.isSuccess()){
            String errMsg = response.getErrorMessage();
            GomoLogger.info(FacebookSdkManager.TAG, errMsg);
            // getFriends reports this exception type with code 402.
            throw new FacebookGetFriendsException(errMsg);
        }
        JSONObject json = new JSONObject(response.getBody());
        for(String fbId : saveFacebookIds){
            // getJSONObject throws if the server omits any queried id. That aborts the loop and
            // leaves later ids uncached, and getFriends reports it as 400.
            JSONObject itemJson = json.getJSONObject(fbId);
            boolean exists = itemJson.optBoolean("exists");
            // Only ids flagged exists are cached; the others stay unmapped and are queried again
            // on the next call.
            if(exists){
                String openId = itemJson.optString("openid");
                OpenIdCache.put(fbId, openId);
            }
        }
    }


    /**
     * 获取好友的openId列表
     * @param jsonArray 好友ids
     * @return 已有openId的好友列表
     */
    static List<GomoUser> getFriendsOpenId(JSONArray jsonArray) throws Exception{
        // The list holds only friends whose openId is in OpenIdCache, in the order of the array,
        // and is empty rather than null when none match.
        List<GomoUser> gomoUserList = new ArrayList<GomoUser>();
        int length = jsonArray.length();
        if(length == 0){
            return gomoUserList;
        }
        for (int i = 0; i < length; i++) {
            try {
                JSONObject friend = (JSONObject) jsonArray.get(i);
                String fbId = friend.getString("id");
                // 从OpenId缓存取
                String openId = OpenIdCache.get(fbId);
                // A friend without a name is logged and dropped, even if it has an openId.
                String name = friend.getString("name");
                String avatarUrl = String.format(FacebookSdkManager.AVATAR_FORMAT, fbId);
                GomoUser gomoUser = new GomoUser(openId, name, avatarUrl, fbId);
                if(!TextUtils.isEmpty(openId)){
                    gomoUserList.add(gomoUser);
                }
            } catch (JSONException e) {
                GomoLogger.info(FacebookSdkManager.TAG, "getFriendsOpenId error : " + e.getMessage());
            }
        }
        return gomoUserList;
    }

    /**
     * 查询是否登录
     * @return true:已经登录
     *         false：未登录
     */
    static boolean isLoggedIn(){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Requires both a non-expired Facebook token and an SDK session account; a valid token
        // alone still counts as logged out.
        return accessToken != null && !accessToken.isExpired()
                && SessionHelper.getCurrentAccount() != null;
    }


    /**
     * 功能：注册权限请求回调
     *
     * @param callbackManager 回调管理器
     */
    static void registerPermissionsRequestCallback(CallbackManager callbackManager, final FacebookPermissionRequestCallback callback){
        // 注册申请权限回调
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            // Results arrive only after the activity result is passed to the same CallbackManager,
            // which FacebookSdkManager.loginResultHandler does. The callback argument may be null.
            @Override
            public void onSuccess(LoginResult loginResult) {
                if(callback != null){
                    callback.onSuccess();
                }
            }
            @Override
            public void onCancel() {
                // Cancel and error both map to onFailure, so the caller cannot tell them apart.
                if(callback != null){
                    callback.onFailure();
                }
            }

            @Override
            public void onError(FacebookException e) {
                GomoLogger.debug(FacebookSdkManager.TAG, "permission request : " + e);
                if(callback != null){
                    callback.onFailure();
                }
            }
        });
    }
}
