/*
 * Times a single play page at a time. onEnter remembers one page and its start time. onExit for
 * that same page adds the elapsed milliseconds to one persisted total and records the page's
 * ordinal. uploadStayTimes sends the total, in seconds, under the sender of the last recorded
 * page, then resets everything. Unlike the per-page main counter, all play pages share one total,
 * and exiting a page other than the one entered wipes it.
 */
package com.cs.bd.infoflow.sdk.core.tracking;

import android.content.Context;

import com.cs.bd.infoflow.sdk.core.InfoPage;
import com.cs.bd.infoflow.sdk.core.edge.Edge;
import com.cs.bd.infoflow.sdk.core.edge.InfoFlowEdgeImpl;
import com.cs.bd.infoflow.sdk.core.statistics.InfoFlowStatistics;
import com.cs.bd.infoflow.sdk.core.util.Logger;

/**
 * 播放页面停留时长计数器<br>
 */
public class PlayPageStayCounter {

	private static final String TAG = "PlayPageStayCounter";

	private static volatile PlayPageStayCounter instance;

	/**
	 * Only one page is tracked; onEnter for another page replaces both fields.
	 */
	private InfoPage currentPage;
	private long enterTimeMillis;

	private final Context context;
	private final InfoFlowEdgeImpl infoFlowEdge;

	public static PlayPageStayCounter getInstance(Context context) {
		if (instance == null) {
			synchronized (PlayPageStayCounter.class) {
				if (instance == null) {
					instance = new PlayPageStayCounter(context);
				}
			}
		}
		return instance;
	}

	private PlayPageStayCounter(Context context) {
		this.context = context.getApplicationContext();
		infoFlowEdge = Edge.INFO_FLOW.getImpl(context);
	}

	/**
	 * 记录上次进入时间
	 *
	 * @param page 界面位置
	 */
	public void onEnter(InfoPage page) {
		currentPage = page;
		enterTimeMillis = System.currentTimeMillis();
		Logger.debug(TAG, "onEnter: 进入页面" + page);
	}

	/**
	 * 若存在上次进入时间，则根据当前时间可计算停留时间，累加本次停留时长<br>
	 *
	 * @param page 界面位置
	 */
	public void onExit(InfoPage page) {
		// 1.判断页面是否相同，不相同则重置所有数据
		if (currentPage != page) {
			Logger.debug(TAG, "onExit: 本次进入的页面" + page + "与上次进入的页面" + currentPage + "不一致，重置临时数据");
			// A mismatch, including an exit with no prior enter, clears the persisted total as
			// well as the in-memory fields.
			currentPage = null;
			enterTimeMillis = 0L;
			InfoFlowSettings.getInstance(context).clearPlayPageStayTime();
			return;
		}
		// 2.判断是否存在进入时间
		if (enterTimeMillis > 0L) {
			long stayTime = System.currentTimeMillis() - enterTimeMillis;
			// 累加停留时长
			InfoFlowSettings.getInstance(context).addPlayPageStayTime(stayTime);
			// 记录最近界面
			InfoFlowSettings.getInstance(context).setPlayPageOrdinal(Integer.valueOf(page.ordinal()));
			// Zeroing marks the visit as counted, so a repeated onExit for the same page adds
			// nothing until the next onEnter.
			enterTimeMillis = 0L;
			Logger.debug(TAG, "onExit: " + page + " 累加时长：" + stayTime);
		}
	}

	/**
	 * 检查各页面累计停留时长，将满足条件的数据上传到统计服务器
	 */
	public void uploadStayTimes() {
		// 读取最近页面
		Integer ordinal = InfoFlowSettings.getInstance(context).getPlayPageOrdinal();
		// The stored ordinal is turned back into a page by position, so this relies on the
		// InfoPage constants keeping the same order between saving and reading.
		InfoPage page = ordinal != null ? InfoPage.values()[ordinal] : null;
		// 读取累加的时长数据
		long stayTime = InfoFlowSettings.getInstance(context).getPlayPageStayTime();
		// 有效性判断
		if (page == null) {
			Logger.debug(TAG, "check: 保存的 page 为空，无法上传时长");
		} else if (stayTime <= 0L) {
			Logger.debug(TAG, "check: 持久化的时长为0，不满足上传条件");
		} else {
			// For example, 2600 ms becomes 2.6f and rounds to 3 seconds.
			long roundTime = Math.round(stayTime / 1000f);
			Logger.debug(TAG, "check: 上传" + page + "时长" + roundTime);
			InfoFlowStatistics.uploadPlayPageStayTime(context, roundTime, page.getSender());
		}
		// 重置内存和持久化缓存
		currentPage = null;
		// The reset runs whether or not anything was uploaded, so totals that fail the checks are
		// discarded.
		enterTimeMillis = 0L;
		InfoFlowSettings.getInstance(context).clearPlayPageStayTime();
	}
}
