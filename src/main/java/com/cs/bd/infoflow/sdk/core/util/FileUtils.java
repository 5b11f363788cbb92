/*
 * Writes a whole string to a file as UTF-8.
 */
package com.cs.bd.infoflow.sdk.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {
    /**
     * Replaces the file's content with the text, creating its parent folders first.
     */
    public static void writeString(File file, String text) throws IOException {
        File parent = file.getParentFile();
        // Folder creation is skipped when the parent already exists; a failure to create it is
        // raised before the file is opened.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        // FileOutputStream truncates an existing file, and try-with-resources closes the stream
        // even when the write fails.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
