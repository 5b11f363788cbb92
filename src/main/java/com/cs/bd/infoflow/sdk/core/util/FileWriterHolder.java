/*
 * Accumulates text in memory; toString returns every line added so far.
 */
package com.cs.bd.infoflow.sdk.core.util;

/**
 * Collects lines, each made of its parts joined together.
 */
public class FileWriterHolder {
    private final StringBuilder builder = new StringBuilder();

    /**
     * Parts are joined with no separator, so ("a", "b") adds "ab\n"; a call with no parts adds an
     * empty line.
     */
    public FileWriterHolder appendLine(String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
        builder.append('\n');
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
