/*
 * The config table the A/B config centre replacement (AbtestCenterService) answers from: one
 * entry per config id the app asks for, each the "infos" object of a reply.
 * Values differ from the app's defaults (info flow stays active), so a run shows them applied.
 */
package com.tortetix.abtestcenter;

import java.util.HashMap;
import java.util.Map;

final class AbtestConfigTable {
    static final Map<Integer, String> INFOS = new HashMap<>();

    static {
        // video choices
        INFOS.put(178, "{\"cfgs\":[{\"cfg_id\":1780,\"sort1\":\"animal\",\"sort2\":\"flower\",\"sort3\":\"house\"}],"
                + "\"filter_id\":17801,\"abtest_id\":1781}");
        // bottom banner reload delay
        INFOS.put(385, "{\"cfgs\":[{\"cfg_id\":3850,\"time_split\":30}],\"filter_id\":38501,\"abtest_id\":3851}");
        // subscription wild
        INFOS.put(599, "{\"cfgs\":[{\"cfg_id\":5990,\"function_switch\":0}],\"filter_id\":59901,\"abtest_id\":5991}");
        // subscription pattern
        INFOS.put(605, "{\"cfgs\":[{\"cfg_id\":6050,\"function_switch\":1}],\"filter_id\":60501,\"abtest_id\":6051}");
        // subscription fake count
        INFOS.put(631, "{\"cfgs\":[{\"cfg_id\":6310,\"value1\":1546300800000,\"value2\":35000,\"value3\":120}],"
                + "\"filter_id\":63101,\"abtest_id\":6311}");
        // info flow active
        INFOS.put(636, "{\"cfgs\":[{\"cfg_id\":6360,\"function_switch\":1}],\"filter_id\":63601,\"abtest_id\":6361}");
        // video id prefixes
        INFOS.put(376, "{\"cfgs\":[{\"cfg_id\":3760,\"video_source\":\"1\",\"video_id\":\"yt_\"},"
                + "{\"cfg_id\":3761,\"video_source\":\"2\",\"video_id\":\"vm_\"}],\"filter_id\":37601,\"abtest_id\":3762}");
    }

    private AbtestConfigTable() {
    }
}
