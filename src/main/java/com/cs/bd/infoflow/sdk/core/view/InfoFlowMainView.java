/*
 * Hosts the info-flow screen's top bar and paged content. After inflation it looks up the settings
 * button, the view pager and the tab layout, and binds the tabs to the pager. Tapping the settings
 * button opens the settings screen and passes on whether the hosting activity was launched with
 * the from_client flag.
 */
package com.cs.bd.infoflow.sdk.core.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.statistics.InfoFlowStatistics;
import com.cs.bd.infoflow.sdk.core.util.ActivityUtils;
import com.cs.bd.infoflow.sdk.core.util.Logger;

public class InfoFlowMainView extends LinearLayout implements View.OnClickListener {

    private ImageView settingButton;
    private InfoFlowTabLayout tabLayout;
    private InfoFlowViewPager viewPager;

    public InfoFlowMainView(Context context) {
        this(context, null);
    }

    public InfoFlowMainView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoFlowMainView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InfoFlowTabLayout getTabLayout() {
        return tabLayout;
    }

    public InfoFlowViewPager getViewPager() {
        return viewPager;
    }

    @Override
    protected void onFinishInflate() {
        // Children can only be found once inflation finishes, so the lookups happen here. The view
        // pager is fetched before the tab layout because tabLayout.setup needs it.
        super.onFinishInflate();
        settingButton = (ImageView) findViewById(R.id.cl_infoflow_main_setting);
        settingButton.setOnClickListener(this);

        viewPager = (InfoFlowViewPager) findViewById(R.id.cl_infoflow_viewPager);
        tabLayout = (InfoFlowTabLayout) findViewById(R.id.cl_infoflow_tabLayout);
        tabLayout.setup(viewPager);
    }

    @Override
    public void onClick(View v) {
        Logger.log("InfoFlowMainView", "onClick" + v);
        // The flag comes from the intent of the activity hosting this view. If there is no such
        // intent, fromClient is false rather than failing.
        if (v == settingButton){
            Intent intent = ActivityUtils.getIntent(this);
            boolean fromClient = intent != null && intent.getBooleanExtra("from_client", false);
            InfoFlowSettingActivity.startActivity(getContext(),null,fromClient);
            InfoFlowStatistics.uploadSettingClick(getContext());
        }
    }
}
