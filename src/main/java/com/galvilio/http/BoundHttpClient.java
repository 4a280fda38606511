package com.galvilio.http;

import com.galvilio.service.AndroidNetworkManager;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.socket.BoundSocketMode;
import com.galvilio.socket.factory.BoundSSLSocketFactory;
import com.galvilio.socket.factory.BoundSocketFactory;
import com.squareup.okhttp.ConnectionPool;

import org.apache.http.params.HttpParams;

/**
 * This class can be used as a drop-in replacement for DefaultHttpClient within
 * our applications (where we need to bind to a specific interface).
 *
 * It uses BoundSocketFactory, BoundSSLSocketFactory and BoundOkHttpDnsResolver
 * in order to force traffic through a given network interface.
 *
 * @deprecated clients should prefer the use of OkHttp.
 */
@Deprecated
public class BoundHttpClient extends CustomHttpClient
{
    /**
     * It creates a new instance of this class
     *
     * @param networkMgr A pointer to the AndroidNetworkManager instance
     * @param interfaceType The interface type to which requests sent through this client
     *          will be bound
     */
    public BoundHttpClient(AndroidNetworkManager networkMgr, InterfaceType interfaceType)
    {
        // Binds with BoundSocketMode.Normal and no HttpParams, so the OkHttp timeouts stay at 0
        // and no User-Agent interceptor is added.
        this(networkMgr, interfaceType, BoundSocketMode.Normal, null);
    }

    /**
     * It creates a new instance of this class
     *
     * @param networkMgr A pointer to the AndroidNetworkManager instance
     * @param interfaceType The interface type to which requests sent through this client
     *          will be bound
     * @param bindMode A BoundSocketMode object defining how the socket is going to be
     *          bound to a network interface
     * @param httpParams The HttpParams to be used by the HTTP client.
     */
    public BoundHttpClient(AndroidNetworkManager networkMgr, InterfaceType interfaceType,
            BoundSocketMode bindMode, HttpParams httpParams)
    {
        // The plain, TLS and DNS paths each get their own bound helper for the same interface and
        // mode, so sockets and name lookups all go through the chosen interface.
        super(new BoundSocketFactory(networkMgr, interfaceType, bindMode),
                new BoundSSLSocketFactory(networkMgr, interfaceType, bindMode),
                new BoundOkHttpDnsResolver(networkMgr, interfaceType, bindMode),
                httpParams);

        // A pool holding zero idle connections keeps no socket alive between requests, so a later
        // request never reuses a socket opened while a different binding was in effect.
        okHttpClient.setConnectionPool(new ConnectionPool(0, 1));
    }
}
