/*
 * The host's statistics channel: it supplies the statistic version and device UDID, and uploads a
 * record built in a StringBuffer, with either free extra arguments or a location string.
 */
package com.cs.bd.infoflow.sdk.core.wrapper;

import android.content.Context;

public interface IStatisticHelper {
    String getStatisticVersionCode();

    String getUDID();

    void uploadStatisticData(Context context, int detailId, int optionsId, StringBuffer data, Object... extra);

    void uploadStatisticDataAndLocation(Context context, int detailId, int optionsId, StringBuffer data, String location);
}
