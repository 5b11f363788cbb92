/*
 * Opens a web page for a video. On every resume and pause it reports entering and leaving to
 * PlayPageStayCounter under the InfoPage it was opened from.
 */
package com.cs.bd.infoflow.sdk.core.view;

import android.app.Activity;
import android.content.Intent;

import com.cs.bd.infoflow.sdk.core.InfoPage;
import com.cs.bd.infoflow.sdk.core.tracking.PlayPageStayCounter;
import com.cs.bd.infoflow.sdk.core.view.base.BaseInfoflowActivity;
import com.cs.bd.infoflow.sdk.core.view.web.BaseWebActivity;

/**
 * The in-app page of a video; its stay time counts for the page it was opened from.
 */
public class InfoflowWebViewActivity extends BaseWebActivity {
    private static final String KEY_INFO_PAGE = "info_page";

    public static void openLink(Activity activity, String url, String videoFlowRawJson, InfoPage page) {
        Intent intent = BaseInfoflowActivity.newIntent(activity, InfoflowWebViewActivity.class);
        intent.putExtra(AD_URL, url);
        intent.putExtra(KEY_VIDEOFLOW_BEAN, videoFlowRawJson);
        // The page travels as its ordinal, so both ends depend on the same InfoPage order.
        intent.putExtra(KEY_INFO_PAGE, page.ordinal());
        BaseInfoflowActivity.startActivity(activity, intent);
    }

    private InfoPage getInfoPage() {
        // Without the extra the ordinal is 0, so the first InfoPage is used.
        return InfoPage.values()[getIntent().getIntExtra(KEY_INFO_PAGE, 0)];
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause come in pairs, so each stretch while this screen is visible is reported
        // once.
        PlayPageStayCounter.getInstance(getActivity()).onEnter(getInfoPage());
    }

    @Override
    public void onPause() {
        super.onPause();
        PlayPageStayCounter.getInstance(getActivity()).onExit(getInfoPage());
    }
}
