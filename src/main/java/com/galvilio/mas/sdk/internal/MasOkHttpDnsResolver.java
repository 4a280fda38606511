/*
 * Resolves host names for OkHttp through VTunSocketApi.getAddrInfo, falling back to the system
 * resolver whenever that call returns a negative value.
 */
package com.galvilio.mas.sdk.internal;

import com.squareup.okhttp.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class MasOkHttpDnsResolver implements Dns {
    /**
     * The instance of this resolver.
     */
    public static final MasOkHttpDnsResolver INSTANCE = new MasOkHttpDnsResolver();

    /**
     * {@inheritDoc}
     */
    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        List<byte[]> addrs = new ArrayList<>();
        VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

        if (VTunSocketApi.getAddrInfo(host, 0, 1, addrs, errno) < 0) {
            // Fallback to default Dns resolver
            return Dns.SYSTEM.lookup(host);
        }

        List<InetAddress> list = new ArrayList<>();

        for (byte[] addr : addrs) {
            // Only 4-byte (IPv4) and 16-byte (IPv6) results are kept, so getByAddress never sees a
            // bad length; if none match, an empty list is returned rather than an exception.
            if (addr.length == 4 || addr.length == 16) {
                list.add(InetAddress.getByAddress(host, addr));
            }
        }

        return list;
    }
}
