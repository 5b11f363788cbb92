/*
 * Builds one text tab per InfoPage, in InfoPage.values() order, inside the container found in its
 * own layout. It keeps the look of the tabs in step with an InfoFlowViewPager whose pages use the
 * same order. Taps drive the pager and page changes drive select. setup must run after the
 * container child exists.
 */
package com.cs.bd.infoflow.sdk.core.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.bd.commerce.util.ScreenUtils;
import com.cs.bd.infoflow.sdk.core.InfoPage;
import com.cs.bd.infoflow.sdk.core.R;

/**
 * A tab per InfoPage. A tap selects the page; a tap on the current tab refreshes it.
 */
public class InfoFlowTabLayout extends HorizontalScrollView {
    private LinearLayout container;

    public InfoFlowTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(final InfoFlowViewPager viewPager) {
        container = (LinearLayout) findViewById(R.id.cl_infoflow_tabContainer);
        final InfoPage[] pages = InfoPage.values();
        int padding = ScreenUtils.dip2px(12);
        for (int i = 0; i < pages.length; i++) {
            // The tab's index is also its pager position, because both sides list pages in
            // InfoPage.values() order.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(pages[i].getTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the tab already shown refreshes that page instead of selecting it
                    // again.
                    if (viewPager.getCurrentItem() == index) {
                        viewPager.getPageView(pages[index]).scrollToTopAndRefresh();
                    } else {
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            container.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // The listener fires only on later changes, so the starting page is marked here.
        select(viewPager.getCurrentItem());
    }

    /**
     * The selected tab is fully opaque and all others are at half alpha; for example, position 1
     * of three tabs gives 0.5, 1, 0.5.
     */
    private void select(int position) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View tab = container.getChildAt(i);
            tab.setSelected(i == position);
            tab.setAlpha(i == position ? 1f : 0.5f);
        }
    }
}
