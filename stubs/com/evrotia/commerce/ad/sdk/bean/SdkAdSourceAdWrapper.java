/*
 * Stand-in for the ad SDK's wrapper of a loaded ad object (com.evrotia.commerce.ad).
 */
package com.evrotia.commerce.ad.sdk.bean;

public class SdkAdSourceAdWrapper {
    private final Object adObject;

    public SdkAdSourceAdWrapper(Object adObject) {
        this.adObject = adObject;
    }

    public Object getAdObject() {
        return adObject;
    }
}
