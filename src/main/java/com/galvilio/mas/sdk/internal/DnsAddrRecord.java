package com.galvilio.mas.sdk.internal;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DnsAddrRecord {
    public final long ttl;
    public final InetAddress address;

    public DnsAddrRecord(long ttl, byte[] addrData) {
        this.ttl = ttl;

        InetAddress a = null;
        try {
            a = InetAddress.getByAddress(addrData);
        } catch (UnknownHostException e) {
            // Only thrown if addrData is not 4 or 16 bytes long; address stays null
        }
        address = a;
    }
}
