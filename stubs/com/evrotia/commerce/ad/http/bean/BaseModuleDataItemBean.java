/*
 * Stand-in for the ad SDK's ad position data (com.evrotia.commerce.ad).
 */
package com.evrotia.commerce.ad.http.bean;

public class BaseModuleDataItemBean {
    private final int advDataSource;
    private final String[] fbIds;

    public BaseModuleDataItemBean(int advDataSource, String[] fbIds) {
        this.advDataSource = advDataSource;
        this.fbIds = fbIds;
    }

    public int getAdvDataSource() {
        return advDataSource;
    }

    /**
     * The array is returned just as it was passed in.
     */
    public String[] getFbIds() {
        return fbIds;
    }
}
