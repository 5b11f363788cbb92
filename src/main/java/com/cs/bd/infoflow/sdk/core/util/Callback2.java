/*
 * A one-method callback that maps a parameter of type P to a result of type R.
 */
package com.cs.bd.infoflow.sdk.core.util;

public interface Callback2<P, R> {
    R call(P param);
}
