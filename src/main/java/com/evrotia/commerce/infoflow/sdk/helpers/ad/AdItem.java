/*
 * Wraps an ad SDK module result as the info-flow core's ad item, exposing its data source, native
 * ad object and chosen unit id.
 */
package com.evrotia.commerce.infoflow.sdk.helpers.ad;

import com.cs.bd.infoflow.sdk.core.util.AdImageSelector;
import com.cs.bd.infoflow.sdk.core.wrapper.ad.IAdHelper;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;

public class AdItem implements IAdHelper.IAdItem {
    final AdModuleInfoBean moduleInfo;

    public AdItem(AdModuleInfoBean moduleInfo) {
        this.moduleInfo = moduleInfo;
    }


    @Override
    public int getAdSource() {
        BaseModuleDataItemBean item = moduleInfo != null ? moduleInfo.getModuleDataItemBean() : null;
        // A missing module info or data item gives source 0 rather than an exception.
        return item != null ? item.getAdvDataSource() : 0;
    }

    @Override
    public Object getAdObject() {
        // Unlike getAdSource, this assumes the module info, its source info and a first ad view
        // are all present.
        return ((SdkAdSourceAdWrapper) moduleInfo.getSdkAdSourceAdInfoBean().getAdViewList().get(0)).getAdObject();
    }

    @Override
    public String getAdUnitId() {
        BaseModuleDataItemBean itemBean = moduleInfo.getModuleDataItemBean();
        // A null id list is passed on when the data item is missing, leaving the choice to
        // AdImageSelector.
        return AdImageSelector.selectId(itemBean != null ? itemBean.getFbIds() : null);
    }
}
