/*
 * Builds every InfoPage's view at once and serves those same instances through a simple adapter,
 * in InfoPage.values() order. resume, pause and page selection all go through updateFocus, which
 * keeps at most one page focused: the current one while resumed, none while paused. Callers such
 * as the tab strip rely on position i meaning InfoPage.values()[i].
 */
package com.cs.bd.infoflow.sdk.core.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cs.bd.infoflow.sdk.core.InfoPage;

import java.util.EnumMap;
import java.util.Map;

/**
 * One page per InfoPage. While resumed, the current page has the focus.
 */
public class InfoFlowViewPager extends ViewPager {
    /**
     * Holds the only instance of each page's view; the adapter adds and removes these same
     * objects.
     */
    private final Map<InfoPage, InfoFlowPageView> pages = new EnumMap<>(InfoPage.class);
    private InfoPage focusedPage;
    private boolean resumed;

    public InfoFlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        final InfoPage[] values = InfoPage.values();
        for (InfoPage page : values) {
            pages.put(page, InfoFlowPageView.create(page, context, this));
        }
        // Every page stays attached, so none is destroyed while the screen lives.
        setOffscreenPageLimit(values.length);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return values.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The view itself serves as the key object, which is why isViewFromObject compares
                // by identity.
                View view = pages.get(values[position]);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateFocus();
            }
        });
    }

    public void resume() {
        resumed = true;
        updateFocus();
    }

    public void pause() {
        resumed = false;
        updateFocus();
    }

    public InfoFlowPageView getPageView(InfoPage page) {
        return pages.get(page);
    }

    /**
     * The old page loses focus before the new one gains it. For example, resumed on page 0,
     * selecting page 1 calls page 0 with false and then page 1 with true; pause then calls page 1
     * with false and leaves no page focused. A selection while paused changes nothing, because the
     * target stays null.
     */
    private void updateFocus() {
        InfoPage target = resumed ? InfoPage.values()[getCurrentItem()] : null;
        // Repeated resume calls, or selecting the same page again, do nothing here.
        if (target == focusedPage) {
            return;
        }
        if (focusedPage != null) {
            pages.get(focusedPage).onPageFocusChanged(false);
        }
        focusedPage = target;
        if (target != null) {
            pages.get(target).onPageFocusChanged(true);
        }
    }
}
