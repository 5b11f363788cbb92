/*
 * Holds a compile-time constant, which is inlined into every class that reads it.
 */
package com.cs.bd.commerce.util;

public class Machine {
    /** Hardware acceleration exists on every API level the app supports. */
    public static final boolean HAS_HARDWARE_ACCELERATION = true;
}
