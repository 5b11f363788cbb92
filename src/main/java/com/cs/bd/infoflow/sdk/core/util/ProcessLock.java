/*
 * Opens the file once, keeps its channel open and holds the lock for the life of the instance.
 * create tries at once, and isLocked tries again on each call.
 */
package com.cs.bd.infoflow.sdk.core.util;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * A lock on a file shared by the processes that run the SDK. This process takes it when it can;
 * isLocked tells whether another process holds it.
 */
public class ProcessLock {
    private final File file;
    private FileChannel channel;
    private FileLock lock;

    private ProcessLock(File file) {
        this.file = file;
    }

    public static ProcessLock create(String path) {
        ProcessLock processLock = new ProcessLock(new File(path));
        processLock.tryLock();
        return processLock;
    }

    /**
     * A lock this instance already holds counts as success. FileChannel.tryLock returns null when
     * another process holds the lock; errors, including an overlapping lock already held in this
     * JVM, are logged and count as failure.
     */
    private synchronized boolean tryLock() {
        if (lock != null) {
            return true;
        }
        try {
            if (channel == null) {
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                channel = new RandomAccessFile(file, "rw").getChannel();
            }
            lock = channel.tryLock();
        } catch (Exception e) {
            Logger.error("ProcessLock", "tryLock: " + file, e);
        }
        return lock != null;
    }

    /**
     * Retries on each call, so once the other process releases the file this instance takes the
     * lock and later calls return false.
     */
    public boolean isLocked() {
        return !tryLock();
    }
}
