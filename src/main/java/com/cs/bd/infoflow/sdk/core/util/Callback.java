/*
 * A one-method callback that receives a value and returns nothing.
 */
package com.cs.bd.infoflow.sdk.core.util;

public interface Callback<T> {
    void call(T obj);
}
