package com.galvilio.http;

import com.galvilio.service.AndroidNetworkManager;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.socket.BoundSocketMode;
import com.galvilio.socket.SocketHiPriHelper;
import com.squareup.okhttp.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * This is a DNS resolver that performs the system DNS lookup
 * while holding a SocketHiPriHelper for the given interface.
 */
public class BoundOkHttpDnsResolver implements Dns
{
    /**
     * Created without a socket; it only wraps lookups for this interface and mode.
     */
    private final SocketHiPriHelper hiPriHelper;

    public BoundOkHttpDnsResolver(AndroidNetworkManager networkMgr, InterfaceType interfaceType)
    {
        this(networkMgr, interfaceType, BoundSocketMode.Normal);
    }

    public BoundOkHttpDnsResolver(AndroidNetworkManager networkMgr,
                                   InterfaceType interfaceType, BoundSocketMode bindMode)
    {
        // The null socket argument means the helper acts for this interface and mode, not for one
        // particular socket.
        hiPriHelper = new SocketHiPriHelper(null /* not bound to a socket here */,
                networkMgr, interfaceType, bindMode);
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException
    {
        // The release in the finally block balances this acquire even when the lookup throws
        // UnknownHostException.
        hiPriHelper.acquire();

        try {
            // The lookup itself is OkHttp's system resolver; only the surrounding acquire and
            // release tie it to the interface.
            return SYSTEM.lookup(host);
        }
        finally {
            hiPriHelper.release();
        }
    }
}
