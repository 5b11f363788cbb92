/*
 * Gives the fixed feed page id that ad requests use.
 */
package com.cs.bd.infoflow.sdk.core.ad;

public class AdSettings {
    /** The ad position id of the feed. */
    private static final int FEED_PAGE_ID = 1;

    public static int getPageId() {
        return FEED_PAGE_ID;
    }
}
