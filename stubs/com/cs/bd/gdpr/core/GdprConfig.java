/*
 * Stand-in for the GDPR SDK's configuration (com.cs.bd.gdpr.core.GdprConfig).
 */
package com.cs.bd.gdpr.core;

public class GdprConfig {
    private int cid;
    private boolean testMode;
    private boolean enabled;
    private boolean logEnabled;

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    /**
     * Only the cid can be read back; the other three flags are stored but never read.
     */
    public int getCid() {
        return cid;
    }
}
