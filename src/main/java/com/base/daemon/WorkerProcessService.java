package com.base.daemon;

/**
 * Keep-alive service of the daemon pair in the ":process2" process; same body as the main one.
 */
public class WorkerProcessService extends MainProcessService {
}
