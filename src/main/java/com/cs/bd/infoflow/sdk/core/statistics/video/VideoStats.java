/*
 * Builds a "||"-separated video-show record and hands it to the host statistics helper found
 * through Wrappers. The record goes with LOG_ID, the caller's statistics id and the host context.
 */
package com.cs.bd.infoflow.sdk.core.statistics.video;

import com.cs.bd.infoflow.sdk.core.wrapper.IEnvHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.IStatisticHelper;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;

/**
 * Video statistics, sent through the host's statistics helper.
 */
public class VideoStats {
    public static final int LOG_ID = 103;

    public static void uploadVideoShow(String videoId, int statisticsId, String moduleId, int count, int position) {
        // The field order is fixed: tag, video id, module id, count, position. For example "v1",
        // "m2", 3, 0 gives video_show||v1||m2||3||0.
        StringBuffer data = new StringBuffer("video_show||").append(videoId).append("||").append(moduleId)
                .append("||").append(count).append("||").append(position);
        Wrappers.get(IStatisticHelper.class).uploadStatisticData(
                Wrappers.get(IEnvHelper.class).getHostContext(), LOG_ID, statisticsId, data);
    }
}
