/*
 * Stand-in for the ad SDK's load result (com.evrotia.commerce.ad).
 */
package com.evrotia.commerce.ad.bean;

import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;

public class AdModuleInfoBean {
    private final BaseModuleDataItemBean item;
    private final SdkAdSourceAdInfoBean adInfo;

    public AdModuleInfoBean(BaseModuleDataItemBean item, SdkAdSourceAdWrapper wrapper) {
        this.item = item;
        // The info bean always holds exactly the one wrapper passed here.
        this.adInfo = new SdkAdSourceAdInfoBean(wrapper);
    }

    public BaseModuleDataItemBean getModuleDataItemBean() {
        return item;
    }

    public SdkAdSourceAdInfoBean getSdkAdSourceAdInfoBean() {
        return adInfo;
    }
}
