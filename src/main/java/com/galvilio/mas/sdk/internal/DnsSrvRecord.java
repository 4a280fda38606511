/*
 * Holds one SRV record as immutable values: time to live, target host, port, priority and weight,
 * each set once by the constructor.
 */
package com.galvilio.mas.sdk.internal;

public class DnsSrvRecord {
    public final long ttl;
    public final String target;
    public final int port;
    public final int priority;
    public final int weight;

    public DnsSrvRecord(long ttl, String target, int port, int priority, int weight) {
        this.ttl = ttl;
        this.target = target;
        this.port = port;
        this.priority = priority;
        this.weight = weight;
    }
}
