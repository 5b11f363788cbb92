/*
 * Holds the client and device fields sent with requests, and turns them into a JSON object or a
 * Base64 string of that JSON. newInstance(Context) fills most fields from the device, locale and
 * network helpers, and uses fixed values for the SDK version (500) and the channel ("200"). The
 * version number, advertising id and A/B user type are left unset there, and avoid starts out
 * true. Every setter returns this, so calls can be chained.
 */
package com.cs.bd.infoflow.sdk.core.bean;

import android.content.Context;
import android.util.Base64;

import com.cs.bd.infoflow.sdk.core.util.DeviceUtil;
import com.cs.bd.infoflow.sdk.core.util.NetworkUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Client {

    private String mAid;
    private int mAppVersion;
    private int mSdkVersion;
    private String mChannel;
    private String mPackageName;
    private String mCountry;
    private String mLanguage;
    private String mNetType;
    private String mSIMRegion;
    private int mVersionNumber;// 客户端版本号
    private String mGAdId;
    private String mABTestUserType;
    private int mZoneOffset;
    /**
     * Starts as true, so it is serialized as true unless setAvoid(false) is called.
     */
    private boolean mAvoid = true;

    public String getAid() {
        return mAid;
    }

    public Client setAid(String aid) {
        mAid = aid;
        return this;
    }

    public int getAppVersion() {
        return mAppVersion;
    }

    public Client setAppVersion(int mAppVersion) {
        this.mAppVersion = mAppVersion;
        return this;
    }

    public int getSdkVersion() {
        return mSdkVersion;
    }

    public Client setSdkVersion(int mSdkVersion) {
        this.mSdkVersion = mSdkVersion;
        return this;
    }

    public String getChannel() {
        return mChannel;
    }

    public Client setChannel(String mChannel) {
        this.mChannel = mChannel;
        return this;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public Client setPackageName(String packageName) {
        mPackageName = packageName;
        return this;
    }

    public String getCountry() {
        return mCountry;
    }

    public Client setCountry(String mCountry) {
        this.mCountry = mCountry;
        return this;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public Client setLanguage(String mLanguage) {
        this.mLanguage = mLanguage;
        return this;
    }

    public String getNetType() {
        return mNetType;
    }

    public Client setNetType(String mNetType) {
        this.mNetType = mNetType;
        return this;
    }

    public String getSIMRegion() {
        return mSIMRegion;
    }

    public Client setSIMRegion(String mSIMRegion) {
        this.mSIMRegion = mSIMRegion;
        return this;
    }

    public int getVersionNumber() {
        return mVersionNumber;
    }

    public Client setVersionNumber(int mVersionNumber) {
        this.mVersionNumber = mVersionNumber;
        return this;
    }

    public String getGAdId() {
        return mGAdId;
    }

    public Client setGAdId(String mGAdId) {
        this.mGAdId = mGAdId;
        return this;
    }

    public String getABTestUserType() {
        return mABTestUserType;
    }

    public Client setABTestUserType(String mAbTestUserType) {
        this.mABTestUserType = mAbTestUserType;
        return this;
    }

    public int getZoneOffset() {
        return mZoneOffset;
    }

    public Client setZoneOffset(int zoneOffset) {
        this.mZoneOffset = zoneOffset;
        return this;
    }

    public boolean isAvoid() {
        return mAvoid;
    }

    public Client setAvoid(boolean avoid) {
        this.mAvoid = avoid;
        return this;
    }

    /**
     * Each field maps to a fixed key; for example, mLanguage becomes "lang" and mVersionNumber
     * becomes "cversion_number". org.json's put with a null value removes the key, so unset string
     * fields are left out of the object. A JSONException is only printed, so a partly filled
     * object can still be returned.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("aid", mAid);
            json.put("app_version", mAppVersion);
            json.put("sdk_version", mSdkVersion);
            json.put("channel", mChannel);
            json.put("package_name", mPackageName);
            json.put("country", mCountry);
            json.put("lang", mLanguage);
            json.put("net_type", mNetType);
            json.put("sim_region", mSIMRegion);
            json.put("cversion_number", mVersionNumber);
            json.put("gadid", mGAdId);
            json.put("user_type", mABTestUserType);
            json.put("zone_offset", mZoneOffset);
            json.put("avoid", mAvoid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String toJsonBase64() {
        // getBytes() uses the platform default charset (UTF-8 on Android). NO_WRAP keeps the
        // Base64 output on a single line.
        String userJson = toJSON().toString();
        return Base64.encodeToString(userJson.getBytes(), Base64.NO_WRAP);
    }

    public static Client newInstance(Context context) {
        Client client = new Client();
        client.setAid(DeviceUtil.getAid(context));
        client.setAppVersion(DeviceUtil.getAppVersionCode(context));
        client.setSdkVersion(500);
        client.setPackageName(context.getPackageName());
        client.setChannel("200");
        // Country and language come from the default locale; for example, a US English locale
        // gives "US" and "en".
        client.setCountry(Locale.getDefault().getCountry());
        client.setLanguage(Locale.getDefault().getLanguage());
        client.setNetType(NetworkUtil.getNetType(context));
        client.setSIMRegion(NetworkUtil.getSimRegion(context));//sim卡地区

        client.setZoneOffset(DeviceUtil.getZoneOffset());
        return client;
    }
}
