/*
 * Persists the floating bar's appearance options (side, transparency, length, remark, vertical
 * offset, vibration) in a PreferencesManager, committing after every setter. BarConfig turns those
 * stored values into pixel geometry and an alpha for the views: newSnapshot creates one and
 * refresh reloads it from the preferences. Setters notify nobody themselves; callers must call
 * notifyListeners so registered views such as BarView re-read their snapshot.
 */
package com.cs.bd.infoflow.sdk.core.bar;

import android.content.Context;
import android.content.res.Configuration;

import com.cs.bd.commerce.util.ScreenUtils;
import com.cs.bd.infoflow.sdk.core.R;
import com.cs.bd.infoflow.sdk.core.util.Logger;
import com.cs.bd.infoflow.sdk.core.util.PreferencesManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BarSettings {


    private Context context;
    private PreferencesManager prefs;
    /**
     * Copy-on-write lets notifyListeners iterate while listeners are added from elsewhere without
     * a ConcurrentModificationException.
     */
    private List<RefreshListener> listeners = new CopyOnWriteArrayList<>();



    public BarSettings(Context context, PreferencesManager prefs) {
        this.context = context;
        this.prefs = prefs;
        // BarConfig reads screen sizes and converts dips through ScreenUtils, so it is initialised
        // before any snapshot exists.
        ScreenUtils.init(context);
    }



    //*************主题设置

    public boolean isBarRight() {
        return prefs.getBoolean("KEY_IS_BAR_RIGHT", true);
    }

    public void setBarRight(boolean isRight) {
        prefs.putBoolean("KEY_IS_BAR_RIGHT", isRight);
        prefs.commit();
    }

    /**
     * Stored as a percentage; BarConfig.refresh maps the default 60 to alpha 153 (255 * 0.6).
     */
    public int getTransparency() {
        return prefs.getInt("KEY_BAR_TRANSPARENCY", 60);
    }

    public void setTransparency(int val) {
        prefs.putInt("KEY_BAR_TRANSPARENCY", val);
        prefs.commit();
    }

    /**
     * 长度
     */
    public int getLength() {
        // In dips; refresh converts it to pixels for the bar height, so the default is 120dp.
        return prefs.getInt("KEY_BAR_LENGTH", 120);
    }

    public void setLength(int val) {
        prefs.putInt("KEY_BAR_LENGTH", val);
        prefs.commit();
    }

    /**
     * Tries the override, then the stored value, then 12, accepting only 4 to 20 at each step.
     * E.g. the default override -1 and a stored 25 both fail, so 12 is returned.
     */
    public int getRemark() {
        int value = getRemarkOverride();
        if (value < 4 || value > 20) {
            value = prefs.getInt("KEY_BAR_REMARK", 12);
        }
        if (value < 4 || value > 20) {
            value = 12;
        }
        return value;
    }

    /**
     * Used directly as the window y in pixels, default 70.
     */
    public float getTransY() {
        return prefs.getFloat("KEY_BAR_TRANS_Y", 70f);
    }

    public void setTransY(float val) {
        prefs.putFloat("KEY_BAR_TRANS_Y", val);
        prefs.commit();
    }

    public boolean isVibrateOn() {
        return prefs.getBoolean("KEY_IS_VIBRATE_ON", true);
    }

    public void setVibrateOn(boolean val) {
        prefs.putBoolean("KEY_IS_VIBRATE_ON", val);
        prefs.commit();
    }

    /**
     * Each listener's onRefresh runs synchronously on the caller's thread.
     */
    public void notifyListeners() {
        for (RefreshListener l : listeners) {
            l.onRefresh();
        }
    }

    public void addListener(RefreshListener l) {
        // Null and duplicate listeners are ignored, so registering the same view twice still gives
        // one onRefresh per notify.
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }


    public static interface RefreshListener {

        void onRefresh();

    }


    public static class BarConfig {

        /**
         * Static and shared by every snapshot; they are filled by the first constructor that sees
         * cachedBarWidth below 1, so later screen-size changes are not picked up.
         */
        static int cachedBarWidth;
        static int cachedMinScreen;
        static int cachedMaxScreen;

        private BarSettings owner;
        private boolean vibrate;
        private int x, y;
        private int height;
        private int alpha;
        private int remark;

        private BarConfig(BarSettings owner) {
            this.owner = owner;
            if (cachedBarWidth < 1) {
                try {
                    // Falls back to 24dp when the dimension lookup throws.
                    cachedBarWidth = owner.context.getResources().getDimensionPixelOffset(R.dimen.cl_iw_bar_width);
                } catch (Exception e) {
                    cachedBarWidth = ScreenUtils.dip2px(24);
                }
                // Taking min and max of width and height gives the portrait and landscape widths
                // whatever the orientation at first measurement.
                cachedMinScreen = Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
                cachedMaxScreen = Math.max(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
            }

        }

        public boolean isVibrate() {
            return vibrate;
        }

        /**
         * x is computed for portrait; in landscape a right-side bar (x > 0) moves to the long
         * edge. E.g. min 1080, max 1920, bar width 72: portrait right x is 1008, landscape x 1848;
         * a left bar stays at 0.
         */
        public int getXForOrientation(int orientation) {
            switch (orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    if (x > 0) {
                        return cachedMaxScreen - getBarWidth();
                    }
                    return x;
                default:
                    return x;
            }
        }

        public int getY() {
            return y;
        }

        public int getBarWidth() {
            return cachedBarWidth;
        }

        public int getHeight() {
            return height;
        }

        public int getAlpha() {
            return alpha;
        }

        public int getRemark() {
            return remark;
        }

        public int getColor() {
            // 默认是白色
            return 0xFFFFFFFF;
        }

        /**
         * All fields stay zero until this runs, which is why callers chain
         * newSnapshot().refresh().
         */
        public BarConfig refresh() {
            vibrate = owner.isVibrateOn();
            // A right-side x uses the short screen edge, i.e. the portrait width.
            x = owner.isBarRight() ? cachedMinScreen - getBarWidth() : 0;
            y = ((int) (owner.getTransY()));
            height = ScreenUtils.dip2px(owner.getLength());
            alpha = ((int) (255 * (owner.getTransparency() / 100f)));
            remark = ScreenUtils.dip2px(owner.getRemark());
            Logger.debug("BarManger", "RefreshCfg:" + this);
            return this;
        }

        public static int getScreenMin() {
            return cachedMinScreen;
        }

        @Override
        public String toString() {
            return "{"
                    + "\"mIsVibrate\":" + vibrate
                    + ",\"mX\":" + x
                    + ",\"mY\":" + y
                    + ",\"mHeight\":" + height
                    + ",\"mAlpha\":" + alpha
                    + ",\"mRemark\":" + remark
                    + ",\"mMgr\":" + owner
                    + "}";
        }
    }

    /**
     * Any value outside 4 to 20, such as this default -1, makes getRemark fall back to the
     * preference.
     */
    protected int getRemarkOverride() {
        return -1; // can be override by others
    }

    public BarConfig newSnapshot() {
        return new BarConfig(this);
    }
}
