/*
 * Stores and reads a per-user JSON blob as a Facebook Graph object of type gomosdk:<title>, keyed
 * by title plus openId. Both public methods block, so they belong on a worker thread, and both
 * first need a valid openId and a logged-in session. Each resolves the Graph object id through
 * getOrCreateFacebookDataId. That method checks DataIdCache first, then lists the user's objects
 * over the network, and creates a new object only when writing. Creating an object already carries
 * the data, so the create path reports completion with a marker string instead of an id.
 */
package com.tortetix.gamesdk.facebook;

import android.os.Bundle;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.tortetix.gamesdk.GomoLogger;
import com.tortetix.gamesdk.account.session.SessionHelper;
import com.tortetix.gamesdk.common.pref.DataIdCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook data 接口
 *
 */

public class FacebookDataHelper{
    private static final String TAG = "FacebookDataId";

    // object参数名
    private static final String OBJECT_PARAM = "object";
    // 对象接口路径
    private static final String PATH = "me/objects/gomosdk:%s";

    // 创建dataid成功
    private static final String FACEBOOK_DATA_CREATE_SUCCESS = "facebook_data_create_success";


    /**
     * 上传数据到facebook data接口
     * @param title 标题
     * @param openId 用户openId
     * @param data 数据JSON
     * @return true-成功，false-失败
     */
    @WorkerThread
    public static boolean saveDataToFacebook(String title, String openId, JSONObject data){
        // Returns false before any network call when the openId fails SessionHelper.checkOpenId,
        // or when isLoggedIn finds no valid token together with an SDK account.
        if(!SessionHelper.checkOpenId(openId) || !FacebookSdkHelper.isLoggedIn()){
            return false;
        }

        Bundle param = new Bundle();
        JSONObject jsonParam = new JSONObject();
        // data must not be null, and it is changed in place because the openid key is written into
        // the caller's object. Only JSONException is caught, so a null data throws out of this
        // method.
        try{
            // 增加openId
            data.put("openid", openId);
            jsonParam.put("title", title);
            jsonParam.put("data", data);
            GomoLogger.debug(TAG, "data : " + jsonParam.toString());
        }catch (JSONException e){
            // never happen
        }
        // The whole object travels as one string parameter named object, e.g.
        // {"title":"save","data":{...,"openid":"abc"}}. The same Bundle is used both for a create
        // request and for the later update POST.
        param.putString(OBJECT_PARAM, jsonParam.toString());

        // Passing the Bundle lets the lookup create the object, already holding this data, when
        // none exists yet.
        String dataId = getOrCreateFacebookDataId(title, openId, param);
        // The marker means createFacebookDataId already sent the data in the create POST, so a
        // second upload is skipped.
        if (FACEBOOK_DATA_CREATE_SUCCESS.equals(dataId)){
            return true;
        }else if (TextUtils.isEmpty(dataId)){
            // Neither found nor created: there is nothing to post to.
            return false;
        }else {
            // 上传
            GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), dataId, param, HttpMethod.POST);
            // Blocks until the POST of the same object parameter to the existing object id
            // returns.
            GraphResponse response = request.executeAndWait();
            // Success means a response with no Graph error; the response body is not inspected.
            return response != null && response.getError() == null;
        }
    }



    /**
     * 从facebook data接口获取用户数据
     * @param title 标题
     * @param openId 用户openId
     * @return 数据JSON
     */
    @WorkerThread
    public static String getDataFromFacebook(String title, String openId){
        if(!SessionHelper.checkOpenId(openId) || !FacebookSdkHelper.isLoggedIn()){
            return "";
        }

        // A null Bundle means a read never creates a missing object, so the result is either an
        // existing id or empty.
        String dataId = getOrCreateFacebookDataId(title, openId, null);
        if(TextUtils.isEmpty(dataId)){
            return "";
        }

        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), dataId, null, HttpMethod.GET);
        GraphResponse response = request.executeAndWait();
        JSONObject result = response.getJSONObject();
        // A response without a JSON body gives "", the same value as a bad openId, a logged-out
        // user or a missing object.
        return result == null ? "" : result.toString();
    }


    /**
     * 获取或者创建FacebookDataId
     *  先从缓存里面取，如果缓存里面没有，再去网络取。
     *  如果网络取不到，则创建并返回标识
     */
    @WorkerThread
    static String getOrCreateFacebookDataId(String title, String openId, Bundle params){
        // The cache key is title and openId concatenated, e.g. title save and openId abc give
        // saveabc.
        String id = getFacebookDataIdFromCache(title, openId);
        if(!TextUtils.isEmpty(id)){
            return id;
        }
        // 从网络获取
        id = getFacebookDataIdFromNet(title, openId);
        // The lookup failed: nothing is created in place of an object it could not see.
        if(id == null){
            return "";
        }
        // An empty string means the lookup succeeded but found no object; this is the only case
        // that can lead to creation.
        if(!TextUtils.isEmpty(id)){
            return id;
        }
        // 创建
        if(params != null){
            // Only a write passes a Bundle. On success this returns the marker string rather than
            // the new id, although the id itself is cached.
            id = createFacebookDataId(title, openId, params);
            if(!TextUtils.isEmpty(id)){
                return id;
            }
        }

        return "";
    }

    /**
     * 从缓存里面取id
     */
    private static String getFacebookDataIdFromCache(String title, String openId){
        // The caller treats both null and empty as a miss through TextUtils.isEmpty.
        String id = DataIdCache.get(title + openId);
        GomoLogger.debug(TAG, "getFacebookDataIdFromCache = " + id);
        return id;
    }


    /**
     * 从网络取id
     * Returns null when the request itself failed, "" when there is no such object.
     */
    @WorkerThread
    private static String getFacebookDataIdFromNet(String title, String openId){
        try {
            // e.g. title save gives the path me/objects/gomosdk:save, which lists the user's
            // objects of that type.
            String path = String.format(PATH, title);
            GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), path, null, HttpMethod.GET);
            GraphResponse response = request.executeAndWait();
            GomoLogger.info(TAG, "getFacebookDataIdFromNet = " + response);
            // null here, as distinct from "", tells the caller not to create an object it could
            // not see.
            if (response.getError() != null) {
                return null;
            }
            // This takes the id of the first element of "data". An empty array or a missing
            // field throws, and the catch turns that into "".
            String id = response.getJSONObject().optJSONArray("data").optJSONObject(0).getString("id");
            if(!TextUtils.isEmpty(id)){
                // Only found ids are cached, so a miss is asked again over the network on every
                // call.
                DataIdCache.put(title + openId, id);
            }
            GomoLogger.debug(TAG, "getFacebookDataIdFromNet = " + id);
            return id;
        } catch (Exception e){
        }
        return "";
    }

    /**
     * 创建id
     */
    @WorkerThread
    private static String createFacebookDataId(String title, String openId, Bundle params){
        Bundle object = new Bundle();

        try {
            String path = String.format(PATH, title);
            object.putString(OBJECT_PARAM, params.toString());
            // The request sends the caller's Bundle, so the new object is created already holding
            // the data.
            GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), path, params, HttpMethod.POST);
            GraphResponse response = request.executeAndWait();
            GomoLogger.info(TAG, "createFacebookDataId = " + response);
            // A response without a JSON body or without an id field throws here, and the method
            // then returns "".
            String id = response.getJSONObject().getString("id");
            if(!TextUtils.isEmpty(id)){
                DataIdCache.put(title + openId, id);
            }

            GomoLogger.debug(TAG, "createFacebookDataId = " + id);
            // The marker is returned whenever an id field was read, even an empty one that was not
            // cached.
            return FACEBOOK_DATA_CREATE_SUCCESS;
        } catch (Exception e){
        }
        return "";
    }

}
