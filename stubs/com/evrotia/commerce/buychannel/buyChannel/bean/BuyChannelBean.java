/*
 * Stand-in for the buy-channel SDK's bean: the channel and the second user type.
 */
package com.evrotia.commerce.buychannel.buyChannel.bean;

public class BuyChannelBean {
    private final String buyChannel;
    private final int secondUserType;

    public BuyChannelBean(String buyChannel, int secondUserType) {
        this.buyChannel = buyChannel;
        this.secondUserType = secondUserType;
    }

    public String getBuyChannel() {
        return buyChannel;
    }

    public int getSecondUserType() {
        return secondUserType;
    }
}
