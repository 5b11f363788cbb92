/*
 * Asks the host ad helper for one ad, offering the configs of all known formats, then keeps the
 * first format in FORMATS that accepts the returned object. load reports the outcome through
 * onLoaded. getView builds and binds the view once and reports the show. setRefreshEnabled and
 * destroy work on the kept format, ad and view. getView needs a successful load, because it uses
 * the chosen format.
 */
package com.cs.bd.infoflow.sdk.core.view.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cs.bd.infoflow.sdk.core.ad.AdFormat;
import com.cs.bd.infoflow.sdk.core.ad.AdFormatConfig;
import com.cs.bd.infoflow.sdk.core.ad.AdRequester;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;
import com.cs.bd.infoflow.sdk.core.wrapper.ad.IAdHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Loads one feed ad through the host's ad helper and shows it in the first format that takes it.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class FetchedAdRequester extends AdRequester {
    // Order is priority: when several formats accept an ad, the earlier one is chosen.
    private static final AdFormat[] FORMATS = {AdmobBannerAdFormat.INSTANCE, AdmobContentAdFormat.INSTANCE,
            AdmobInstallAdFormat.INSTANCE, FbNativeAdFormat.INSTANCE};

    private IAdHelper.IAdItem item;
    private AdFormat format;
    private Object ad;
    private View view;
    private boolean refreshEnabled;

    public FetchedAdRequester(Context context, int adModuleId) {
        super(context, adModuleId);
    }

    @Override
    protected void load() {
        final IAdHelper helper = Wrappers.get(IAdHelper.class);
        // The request offers every config of every format, so the helper may return an ad of any
        // of them.
        List<AdFormatConfig> configs = new ArrayList<>();
        for (AdFormat f : FORMATS) {
            configs.addAll(Arrays.asList(f.getConfigs()));
        }
        IAdHelper.IAdLoader loader = helper.newAdLoader();
        loader.setContext(context);
        loader.setAdId(adModuleId);
        loader.setAdTypes(configs.toArray(new AdFormatConfig[0]));
        loader.load(new IAdHelper.IAdCallback() {
            @Override
            public void onAdInfoFinish(boolean success, IAdHelper.IAdItem adItem) {
                if (success) {
                    Object adObject = adItem.getAdObject();
                    for (AdFormat f : FORMATS) {
                        if (f.isCompatible(adObject)) {
                            item = adItem;
                            ad = adObject;
                            format = f;
                            break;
                        }
                    }
                }
                // A successful reply that no format accepts is still reported as a failure.
                onLoaded(format != null);
            }

            @Override
            public void onAdImageFinish(IAdHelper.IAdItem adItem) {
            }

            @Override
            public void onAdFail(int code) {
                onLoaded(false);
            }

            @Override
            public void onAdShowed(Object adObject) {
            }

            @Override
            public void onAdClicked(Object adObject) {
                // Reports the click with the item kept by the successful load.
                helper.uploadAdClick(context, item);
            }

            @Override
            public void onAdClosed(Object adObject) {
            }
        });
    }

    @Override
    public String getAdId() {
        return item != null ? item.getAdUnitId() : null;
    }

    /**
     * Made on the first call, which also counts the ad as shown.
     */
    @Override
    public View getView(ViewGroup parent) {
        if (view == null) {
            view = format.createView(context, LayoutInflater.from(context), parent, ad);
            // Binds with the refresh flag as set so far, so a setRefreshEnabled call made before
            // the first getView still takes effect.
            format.bindView(ad, view, refreshEnabled);
            Wrappers.get(IAdHelper.class).uploadAdShow(context, item);
            onShown();
        }
        return view;
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
        // Before a view exists only the flag is stored; getView applies it later.
        if (view != null) {
            format.bindView(ad, view, enabled);
        }
    }

    @Override
    public void destroy() {
        // Only a loaded ad is recycled. item is kept, so getAdId still answers after destroy.
        if (format != null) {
            format.recycleAd(ad);
        }
        view = null;
    }
}
