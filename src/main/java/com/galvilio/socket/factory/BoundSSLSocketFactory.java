package com.galvilio.socket.factory;

import com.galvilio.service.AndroidNetworkManager;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.socket.BoundSSLSocket;
import com.galvilio.socket.BoundSocketMode;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocketFactory;

/**
 * A factory class to create bound SSL Sockets
 *
 * @see com.galvilio.socket.BoundSSLSocket
 */
public class BoundSSLSocketFactory
        extends CustomSSLSocketFactory
{
    /**
     * The network manager that will be passed to created BoundSSLSocket
     */
    private final AndroidNetworkManager   networkMgr;
    /**
     * The interface type that will be passed to created BoundSSLSocket
     */
    private final InterfaceType interfaceType;
    /**
     * The bind mode that will be passed to created BoundSSLSocket
     */
    private final BoundSocketMode bindMode;

    /**
     * Uses BoundSocketMode.Normal, and applies the same null and interface-type checks as the
     * three-argument constructor.
     */
    public BoundSSLSocketFactory(AndroidNetworkManager networkMgr, InterfaceType interfaceType)
            throws IllegalArgumentException, UnsupportedOperationException
    {
        this(networkMgr, interfaceType, BoundSocketMode.Normal);
    }


    /**
     * Creates a new factory for bound SSL sockets.
     *
     * @param networkMgr   The network manager to use
     * @param interfaceType   Specifies to which interface type the created sockets should be bound to.
     * @param bindMode   The bind mode to be used
     *
     * @throws IllegalArgumentException   If the AndroidNetworkManager or the interfaceType is null,
     *   or the interfaceType does not specify either WiFi or Mobile
     *
     * @throws UnsupportedOperationException   If this system does not provide a default SSL socket factory
     *   (SSLSocketFactory.getDefault() returns null)
     */
    public BoundSSLSocketFactory(AndroidNetworkManager networkMgr, InterfaceType interfaceType,
                                 BoundSocketMode bindMode)
            throws IllegalArgumentException, UnsupportedOperationException
    {
        // Checked before the interface-type test, because that test calls toString on
        // interfaceType when building its message.
        if (networkMgr == null || interfaceType == null) {
            throw new IllegalArgumentException("Arguments cannot be null");
        }

        if (interfaceType != InterfaceType.WiFi && interfaceType != InterfaceType.Mobile) {
            throw new IllegalArgumentException("Unsupported interface type: " + interfaceType.toString());
        }

        // Fails at construction if the platform has no default SSL socket factory. bindMode is not
        // checked and may be null.
        if (SSLSocketFactory.getDefault() == null) {
            throw new UnsupportedOperationException("This device does not support creating plain SSL sockets");
        }

        this.networkMgr    = networkMgr;
        this.interfaceType = interfaceType;
        this.bindMode      = bindMode;
    }

    /**
     * Returns an unconnected socket that is bound to the configured interface type; the caller
     * connects it.
     */
    @Override
    public Socket createSocket() throws IOException {
        return new BoundSSLSocket(networkMgr, interfaceType, bindMode);
    }

    /**
     * Binding to a local address would conflict with binding to an interface, so this overload
     * always throws.
     */
    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress,
                               int localPort) throws IOException, UnknownHostException
    {
        throw new IOException("Cannot create an interface bound SSLSocket, that is also bound to a local address");
    }

    /**
     * Always throws, for the same reason as the String-host overload.
     */
    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress localAddress,
                               int localPort) throws IOException
    {
        throw new IOException("Cannot create an interface bound SSLSocket, that is also bound to a local address");
    }
}
