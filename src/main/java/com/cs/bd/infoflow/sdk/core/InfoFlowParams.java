/*
 * Plain holder of the values the host passes at setup, filled through the nested Builder and read
 * by BaseEnvHelper; toString prints every field for logging.
 */
package com.cs.bd.infoflow.sdk.core;

/**
 * The host's setup values. setLogEnabled fills debug and setUpgradeTime fills installTime.
 */
public class InfoFlowParams {
    public String cid;
    public int channel;
    public String dataChannel;
    public int statisticId105;
    public String buyChannel;
    /**
     * Milliseconds on the System.currentTimeMillis clock, since getCdays subtracts it from that.
     */
    public long installTime;
    /**
     * Boxed, so it stays null until setUserFrom is called and getUserFrom passes that null on.
     */
    public Integer userFrom;
    public boolean testServer;
    public boolean debug;

    @Override
    public String toString() {
        return "{cid=" + cid + ", channel=" + channel + ", dataChannel=" + dataChannel
                + ", statisticId105=" + statisticId105 + ", buyChannel=" + buyChannel
                + ", installTime=" + installTime + ", userFrom=" + userFrom
                + ", testServer=" + testServer + ", debug=" + debug + "}";
    }

    /**
     * Every setter writes straight into one instance and returns the builder for chaining; build
     * returns that same instance, so a later setter call on this builder still changes params
     * already built.
     */
    public static class Builder {
        private final InfoFlowParams params = new InfoFlowParams();

        public Builder setCid(String cid) {
            params.cid = cid;
            return this;
        }

        public Builder setChannel(int channel) {
            params.channel = channel;
            return this;
        }

        public Builder setDataChannel(String dataChannel) {
            params.dataChannel = dataChannel;
            return this;
        }

        public Builder setStatisticId105(int statisticId105) {
            params.statisticId105 = statisticId105;
            return this;
        }

        public Builder setBuyChannel(String buyChannel) {
            params.buyChannel = buyChannel;
            return this;
        }

        public Builder setUpgradeTime(long upgradeTime) {
            params.installTime = upgradeTime;
            return this;
        }

        public Builder setUserFrom(int userFrom) {
            params.userFrom = userFrom;
            return this;
        }

        public Builder setTestServer(boolean testServer) {
            params.testServer = testServer;
            return this;
        }

        public Builder setLogEnabled(boolean enabled) {
            params.debug = enabled;
            return this;
        }

        public InfoFlowParams build() {
            return params;
        }
    }
}
