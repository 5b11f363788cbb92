/*
 * Converts a StringBuffer to a String, passing null through as null.
 */
package com.cs.bd.commerce.util.io;

public class BufferUtils {
    public static String asString(StringBuffer buffer) {
        return buffer == null ? null : buffer.toString();
    }
}
