/*
 * Stand-in for the buy-channel SDK's listener (com.evrotia.commerce.buychannel): told of each
 * new channel.
 */
package com.evrotia.commerce.buychannel;

public interface IBuyChannelUpdateListener {
    void onBuyChannelUpdate(String buyChannel);
}
