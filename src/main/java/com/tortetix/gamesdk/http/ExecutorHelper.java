/*
 * Runs background tasks on one shared pool held by the single enum constant; because the queue is
 * unbounded, at most three threads run and further tasks wait.
 */
package com.tortetix.gamesdk.http;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public enum ExecutorHelper {

    INSTANCE;

    private BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 5, 60, TimeUnit.SECONDS, queue);

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }


}
