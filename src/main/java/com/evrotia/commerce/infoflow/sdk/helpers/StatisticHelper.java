/*
 * Sends the info-flow core's statistics through the GO statistics SDK. It reports a fixed version
 * string, and reads the device id from the environment helper's host context. Each upload chooses
 * between the plain and option-based calls from its optional extra argument.
 */
package com.evrotia.commerce.infoflow.sdk.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.cs.bd.commerce.util.io.BufferUtils;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.wrapper.IEnvHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.IStatisticHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;
import com.gau.go.gostaticsdk.OnInsertDBListener;
import com.gau.go.gostaticsdk.StatisticsManager;
import com.gau.go.gostaticsdk.beans.OptionBean;

public class StatisticHelper implements IStatisticHelper {
    private final String versionCode;

    public StatisticHelper(String versionCode) {
        // A null or empty version is rejected at construction, so getStatisticVersionCode never
        // returns an empty value.
        if (TextUtils.isEmpty(versionCode)) {
            throw new IllegalArgumentException();
        }
        this.versionCode = versionCode;
    }

    @Override
    public String getStatisticVersionCode() {
        return versionCode;
    }

    @Override
    public String getUDID() {
        // The GOID comes from the host context registered as the environment helper, not from any
        // context passed in, so IEnvHelper must already be in Wrappers.
        return StatisticsManager.getGOID(Wrappers.get(IEnvHelper.class).getHostContext());
    }

    @Override
    public void uploadStatisticData(Context context
            , int detailId
            , int optionsId
            , StringBuffer data
            , Object... extra) {

        // Statistics logging is only ever turned on here, mirroring the SDK logger. It is never
        // switched back off when the logger is disabled.
        if (Logger.isEnabled()) {
            StatisticsManager.getInstance(context).enableLog(true);
        }

        if (isOptionsUpload(optionsId)) {
            StatisticsManager.getInstance(context).uploadStaticDataForOptions(detailId, optionsId, BufferUtils.asString(data)
                    , null, new OptionBean(3, true));
        } else {
            // When extra is supplied, its first element must be a Boolean, or the cast throws
            // ClassCastException. It goes into an OptionBean of kind 0; with no extra, the plain
            // upload call is used.
            if (extra.length > 0) {
                StatisticsManager.getInstance(context).uploadStaticDataForOptions(detailId, optionsId, BufferUtils.asString(data)
                        , null, new OptionBean(0, (Boolean) extra[0]));
            } else {
                StatisticsManager.getInstance(context).uploadStaticData(detailId, optionsId, BufferUtils.asString(data)
                        , (OnInsertDBListener) null);
            }
        }
    }

    private static boolean isOptionsUpload(int optionId) {
        return false;
    }

    @Override
    public void uploadStatisticDataAndLocation(Context context, int detailId, int optionsId
            , StringBuffer data, String location) {
        // The location string is attached through an OptionBean of kind 1.
        StatisticsManager.getInstance(context).uploadStaticDataForOptions(detailId, optionsId, BufferUtils.asString(data), null, new OptionBean(1, location));
    }
}
