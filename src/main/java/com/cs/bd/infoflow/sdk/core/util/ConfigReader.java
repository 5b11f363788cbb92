/*
 * Null-safe helpers for picking, trimming and parsing the parts of a split config line.
 */
package com.cs.bd.infoflow.sdk.core.util;

/**
 * Small helpers for reading "key:value" lines of the local config.
 */
public class ConfigReader {
    public static String get(String[] parts, int index) {
        return parts != null && index >= 0 && index < parts.length ? parts[index] : null;
    }

    public static String trim(String s) {
        return s != null ? s.trim() : null;
    }

    /**
     * Spaces are trimmed before parsing; null or non-numeric text gives def, for example " 7"
     * gives 7 and "x" gives def.
     */
    public static int toInt(String s, int def) {
        try {
            return s != null ? Integer.parseInt(s.trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
