package com.galvilio.quality;

/**
 * Runs a quality check over an already open socket and fills in the caller's result object.
 */
public interface QualityChecker {

    /**
     * Verifies that the socket of the connection is working properly.
     *
     * @param netFd socket of the current connection, on which data should be exchanged for quality check.
     * @param cfg   configuration for the quality check; specifies server, ping count, etc.
     * @param res   results of the quality check; for example: MOS scores, QNS, active latency, etc.
     * @return true if the check was successfully completed (regardless of whether it passed or failed)
     */
    boolean doCheckWithFd(int netFd, CheckConfig cfg, CheckResult res);

    class CheckConfig {
        public String pingServerAddress;
        public int pingServerPort;
        public int numPings;
        public int pingInterval;
        public int pingTimeout;
        public int ignoreTime;

        /**
         * -1 and null mark values that were not set.
         */
        public CheckConfig() {
            pingServerAddress = null;
            pingServerPort = -1;
            numPings = -1;
            pingInterval = -1;
            pingTimeout = -1;
            ignoreTime = -1;
        }
    }

    class CheckResult {
        public int qns;
        public double mosWeb;
        public double mosVoip;
        public double mosVideo;

        /**
         * Latency, jitter and packetLoss stay -1 when no measurement was written.
         */
        public int latency;     // RTT since ignoreTime (exclusive moving avg), in ms.
        public int jitter;      // inter-packet arrival variation, in ms.
        public int packetLoss;  // 0 if none.

        // if the quality checker returns something other than null then it failed
        public String errorString;

        /**
         * -1 and null defaults let callers tell unfilled fields from measured ones.
         */
        public CheckResult() {
            qns = -1;
            mosWeb = -1.0;
            mosVoip = -1.0;
            mosVideo = -1.0;

            latency = -1;
            jitter = -1;
            packetLoss = -1;

            errorString = null;
        }

        /**
         * Success depends only on errorString; numeric fields can still be -1 when this returns
         * true.
         */
        public boolean wasSuccessful() {
            return errorString == null;
        }
    }
}
