/*
 * Stand-in for the buy-channel SDK's init parameters (com.evrotia.commerce.buychannel): the
 * start channel, the old user's channel and the protocol-19 handler.
 */
package com.evrotia.commerce.buychannel;

public class BuySdkInitParams {
    public interface IProtocal19Handler {
        void uploadProtocal19();
    }

    final String channel;
    final IProtocal19Handler protocal19Handler;
    boolean oldUserWithoutSdk;
    String oldBuyChannel;

    private BuySdkInitParams(Builder builder) {
        channel = builder.channel;
        protocal19Handler = builder.handler;
        oldUserWithoutSdk = builder.oldUserWithoutSdk;
        oldBuyChannel = builder.oldBuyChannel;
    }

    public static class Builder {
        private final String channel;
        private final IProtocal19Handler handler;
        private boolean oldUserWithoutSdk;
        private String oldBuyChannel;

        /**
         * This stub keeps only the channel and the handler; productId, cid, debug and both keys
         * are ignored.
         */
        public Builder(String channel, Integer productId, String cid, IProtocal19Handler handler,
                       boolean debug, String productKey, String accessKey) {
            this.channel = channel;
            this.handler = handler;
        }

        public Builder isOldUserWithoutSdk(boolean oldUser) {
            oldUserWithoutSdk = oldUser;
            return this;
        }

        public Builder oldBuyChannel(String buyChannel) {
            oldBuyChannel = buyChannel;
            return this;
        }

        public BuySdkInitParams build() {
            return new BuySdkInitParams(this);
        }
    }
}
