/*
 * Measures how long each main page stays open. onEnter stamps a start time per page in memory, and
 * onExit adds the elapsed milliseconds to a per-sender total persisted through InfoFlowSettings.
 * uploadStayTimes sends every positive total, in seconds, to statistics and then clears both the
 * stamps and the stored totals. Each page needs onEnter before onExit; an exit without a stamp
 * adds nothing.
 */
package com.cs.bd.infoflow.sdk.core.tracking;

import android.content.Context;

import com.cs.bd.infoflow.sdk.core.InfoPage;
import com.cs.bd.infoflow.sdk.core.edge.Edge;
import com.cs.bd.infoflow.sdk.core.edge.InfoFlowEdgeImpl;
import com.cs.bd.infoflow.sdk.core.statistics.InfoFlowStatistics;
import com.cs.bd.infoflow.sdk.core.util.Logger;

import java.util.EnumMap;
import java.util.Map;

/**
 * 主页面停留时长计数器<br>
 */
public class MainPageStayCounter {

    private static final String TAG = "MainPageStayCounter";

    private static volatile MainPageStayCounter instance;

    /**
     * One pending start stamp per page. Entering the same page twice overwrites the first stamp.
     */
    private final Map<InfoPage, Long> enterTimes = new EnumMap<>(InfoPage.class);

    private final Context context;
    private final InfoFlowEdgeImpl infoFlowEdge;

    public static MainPageStayCounter getInstance(Context context) {
        if (instance == null) {
            synchronized (MainPageStayCounter.class) {
                if (instance == null) {
                    instance = new MainPageStayCounter(context);
                }
            }
        }
        return instance;
    }

    private MainPageStayCounter(Context context) {
        this.context = context.getApplicationContext();
        infoFlowEdge = Edge.INFO_FLOW.getImpl(context);
    }

    /**
     * 记录上次进入时间
     *
     * @param page 界面位置
     */
    public void onEnter(InfoPage page) {
        enterTimes.put(page, System.currentTimeMillis());
        Logger.debug(TAG, "onEnter: 进入页面" + page);
    }

    /**
     * 若存在上次进入时间，则根据当前时间可计算停留时间，累加本次停留时长<br>
     *
     * @param page 界面位置
     */
    public void onExit(InfoPage page) {
        Long enterTime = enterTimes.get(page);
        if (enterTime != null) {
            long stayTime = System.currentTimeMillis() - enterTime;
            InfoFlowSettings.getInstance(context).addMainPageStayTime(page.getSender(), stayTime);
            Logger.debug(TAG, "onExit: " + page + " 累加时长：" + stayTime);
            // The stamp is removed so that a second onExit without a new onEnter adds nothing.
            enterTimes.remove(page);
        } else {
            Logger.debug(TAG, "onExit: " + page + "不存在上次进入时间，无法累加数据");
        }
    }

    /**
     * 检查各页面累计停留时长，将满足条件的数据上传到统计服务器
     */
    public void uploadStayTimes() {
        Logger.debug(TAG, "check: 检查上传时长");
        for (InfoPage page : InfoPage.values()) {
            Long stayTime = InfoFlowSettings.getInstance(context).getMainPageStayTime(page.getSender());
            if (stayTime != null && stayTime > 0L) {
                // Milliseconds are rounded to seconds: 1499 ms gives 1 and 1500 ms gives 2.
                // Because the positive check uses milliseconds, a 400 ms total is still uploaded,
                // as 0.
                long roundTime = Math.round(stayTime / 1000f);
                Logger.debug(TAG, "check: 上传" + page + "时长" + roundTime);
                InfoFlowStatistics.uploadMainPageStayTime(context, roundTime, page.getSender());
            }
        }
        // 清空内存缓存，清空持久化缓存
        enterTimes.clear();
        InfoFlowSettings.getInstance(context).clearMainPageStayTimes();
    }
}
