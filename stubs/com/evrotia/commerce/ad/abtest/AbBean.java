/*
 * Stand-in for the ad SDK's A/B test reply (com.evrotia.commerce.ad).
 */
package com.evrotia.commerce.ad.abtest;

public class AbBean {
    private final String json;

    public AbBean(String json) {
        this.json = json;
    }

    public String getJsonStr() {
        return json;
    }
}
