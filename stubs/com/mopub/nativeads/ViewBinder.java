/*
 * Stand-in for MoPub's native ad view binder (com.mopub.nativeads): the type only.
 */
package com.mopub.nativeads;

/**
 * Empty here; MoPub's ViewBinder holds a layout id and view ids, set through its Builder.
 */
public class ViewBinder {
}
