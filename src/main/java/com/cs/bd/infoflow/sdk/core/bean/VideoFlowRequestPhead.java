/*
 * Builds the common header for video feed requests from the host package, the environment and
 * statistic wrappers and the device locale, and renders it as JSON text. newInstance(Context)
 * fills all nine fields at call time. The request timestamp therefore marks when the header was
 * made, not when it is sent. toString() quotes string fields and writes numbers bare.
 */
package com.cs.bd.infoflow.sdk.core.bean;

import android.content.Context;

import com.cs.bd.commerce.util.CommerceAppInfo;
import com.cs.bd.infoflow.sdk.core.util.RegionUtil;
import com.cs.bd.infoflow.sdk.core.wrapper.IEnvHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.IStatisticHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;

import java.util.Locale;

public class VideoFlowRequestPhead {
    private String pkgname;    //渠道包名
    private String plugname;
    private int cversion;    //渠道包版本号
    private int pversion;
    private String local;    //国家简写，大写字母
    private String lang;    //语言简写，小写字母
    private String did;
    private long requesttime;    //请求时间，时间戳，毫秒为单位
    private String platform;    //平台

    public String getPkgname() {
        return pkgname;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }

    public int getPversion() {
        return pversion;
    }

    public void setPversion(int pversion) {
        this.pversion = pversion;
    }

    public int getCversion() {
        return cversion;
    }

    public VideoFlowRequestPhead setCversion(int cversion) {
        this.cversion = cversion;
        return this;
    }

    public String getPlugname() {
        return plugname;
    }

    public VideoFlowRequestPhead setPlugname(String plugname) {
        this.plugname = plugname;
        return this;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public long getRequesttime() {
        return requesttime;
    }

    public void setRequesttime(long requesttime) {
        this.requesttime = requesttime;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }


    public static VideoFlowRequestPhead newInstance(Context context) {
        VideoFlowRequestPhead phead = new VideoFlowRequestPhead();

        phead.pkgname = context.getPackageName();
        phead.cversion = CommerceAppInfo.getVersionCode(context);

        // The host name and version code come from the IEnvHelper wrapper, which Wrappers.get
        // looks up on each call.
        phead.plugname = Wrappers.get(IEnvHelper.class).getHostName();
        phead.pversion = Wrappers.get(IEnvHelper.class).getHostVersionCode();

        // Country is upper-cased and language lower-cased; for example, "us" and "EN" become "US"
        // and "en".
        phead.local = RegionUtil.getCountry(context).toUpperCase();
        phead.lang = Locale.getDefault().getLanguage().toLowerCase();
        phead.did = Wrappers.get(IStatisticHelper.class).getUDID();
        // Milliseconds since the epoch at the moment the header is built.
        phead.requesttime = System.currentTimeMillis();
        phead.platform = "ANDROID";

        return phead;
    }

    @Override
    public String toString() {
        // String values are quoted without escaping, so a null one shows up as "null" in quotes.
        // cversion, pversion and requesttime are written as bare numbers.
        return "{" +
                "\"pkgname\":" + "\"" + pkgname + "\"" +
                ",\"cversion\":" + cversion +
                ",\"plugname\":" + "\"" + plugname + "\"" +
                ",\"pversion\":" + pversion +
                ",\"local\":" + "\"" + local + "\"" +
                ",\"lang\":" + "\"" + lang + "\"" +
                ",\"did\":" + "\"" + did + "\"" +
                ",\"requesttime\":" + requesttime +
                ",\"platform\":" + "\"" + platform + "\"" +
                '}';
    }
}
