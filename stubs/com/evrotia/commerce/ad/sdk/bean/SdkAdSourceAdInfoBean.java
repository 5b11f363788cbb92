/*
 * Stand-in for the ad SDK's list of loaded ads (com.evrotia.commerce.ad).
 */
package com.evrotia.commerce.ad.sdk.bean;

import java.util.ArrayList;
import java.util.List;

public class SdkAdSourceAdInfoBean {
    private final List<Object> adViewList = new ArrayList<>();

    public SdkAdSourceAdInfoBean(SdkAdSourceAdWrapper wrapper) {
        adViewList.add(wrapper);
    }

    public List<Object> getAdViewList() {
        return adViewList;
    }
}
