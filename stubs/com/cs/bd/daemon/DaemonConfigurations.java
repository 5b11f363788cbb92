/*
 * Stand-in for the process daemon SDK's configuration (com.cs.bd.daemon.DaemonConfigurations):
 * the two processes, each with its service and receiver.
 */
package com.cs.bd.daemon;

public class DaemonConfigurations {
    public final ProcessConfiguration persistent;
    public final ProcessConfiguration daemon;

    public DaemonConfigurations(ProcessConfiguration persistent, ProcessConfiguration daemon) {
        this.persistent = persistent;
        this.daemon = daemon;
    }

    public static class ProcessConfiguration {
        public final String processName;
        public final String serviceName;
        public final String receiverName;

        public ProcessConfiguration(String processName, String serviceName, String receiverName) {
            this.processName = processName;
            this.serviceName = serviceName;
            this.receiverName = receiverName;
        }
    }
}
