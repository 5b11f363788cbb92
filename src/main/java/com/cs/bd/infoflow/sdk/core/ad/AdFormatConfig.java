/*
 * Immutable: both values are fixed at construction and read directly.
 */
package com.cs.bd.infoflow.sdk.core.ad;

/**
 * One (ad source, ad type) pair the ad SDK is asked for.
 */
public class AdFormatConfig {
    public final int source;
    public final int type;

    public AdFormatConfig(int source, int type) {
        this.source = source;
        this.type = type;
    }
}
