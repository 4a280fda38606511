/*
 * Builds URL connections whose plain sockets, TLS sockets and DNS lookups are all bound to the
 * given network interface, by handing bound factories and a bound resolver to the OkHttp-backed
 * base handler.
 */
package com.galvilio.http;

import com.galvilio.service.AndroidNetworkManager;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.socket.BoundSocketMode;
import com.galvilio.socket.factory.BoundSSLSocketFactory;
import com.galvilio.socket.factory.BoundSocketFactory;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.OkHttpClient;

import java.net.Proxy;

/**
 * This class can be used to get a new URLConnection (via OkHttp)
 * that will be bound to a specific interface by using
 * a BoundSocketFactory.
 */

public class BoundUrlHandler extends CustomUrlHandler
{
    public BoundUrlHandler(AndroidNetworkManager networkMgr, InterfaceType interfaceType)
    {
        this(networkMgr, interfaceType, BoundSocketMode.Normal);
    }

    public BoundUrlHandler(AndroidNetworkManager networkMgr, InterfaceType interfaceType,
            BoundSocketMode bindMode)
    {
        // The same manager, interface type and mode feed all three collaborators, so name
        // resolution and connections target the same interface.
        super(new BoundSocketFactory(networkMgr, interfaceType, bindMode),
                new BoundSSLSocketFactory(networkMgr, interfaceType, bindMode),
                new BoundOkHttpDnsResolver(networkMgr, interfaceType, bindMode));
    }

    @Override
    protected OkHttpClient createHttpClient(Proxy p)
    {
        OkHttpClient client = super.createHttpClient(p);

        // Zero idle connections with a one-millisecond keep-alive means no idle connection is held
        // for reuse by a later request.
        client.setConnectionPool(new ConnectionPool(0, 1));

        return client;
    }
}
