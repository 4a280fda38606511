package com.galvilio.mas.sdk.config;

/**
 * Seamless is the default for MasConfig.defaultScheduler; ThresholdSeamless switches links using
 * MasConfig.thresholdSeamlessQualityThreshold.
 */
public enum MasSchedulerType {
    /**
     * Attempts to increase bandwidth by utilizing multiple links, under certain conditions.
     * Each data stream is kept on a single link, but several different streams can be
     * transmitted on several links.
     *
     * This type is used by default.
     *
     * Potential disadvantage: a transfer of one object may be stuck waiting for a link that was once
     * very good, but currently suffers from large latency.
     */
    Seamless,

    /**
     * Allows to transmit the same stream over several resources, so if any of them are able to transmit
     * the stream, the application will get it with the minimal latency. However, bandwidth usage will
     * be multiplied by the number of links, so operator data limits might be reached way earlier.
     *
     * Use this option if you want the lowest possible latency, but take into consideration that the
     * bandwidth might be increased as well.
     */
    Replication,

    /**
     * In this mode each possible link (Mobile and WiFi, Mobile 4G and 3G, etc.) is occupied by
     * a constant amount of traffic. MAS attempts to evenly split traffic between the interfaces.
     */
    BandwidthAggregation,

    /**
     * Prefer WiFi. Never use Mobile unless WiFi does not exist at all, or is unable to send the traffic.
     */
    PreferWiFi,

    /**
     * Prefer Mobile. This is similar to PreferWiFi, but even if WiFi exist, it will not be used unless
     * Mobile is unable to handle the data.
     */
    PreferMobile,

    /**
     * Similar to Seamless, but it attempts to use Mobile only when WiFi is bad, to save Mobile data when
     * it looks like WiFi can handle all the traffic.
     *
     */
    ThresholdSeamless
}
