package com.galvilio.socket.factory;

import com.galvilio.service.AndroidNetworkManager;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.socket.BoundDatagramSocketImpl;
import com.galvilio.socket.BoundSocketMode;

import java.net.DatagramSocketImpl;
import java.net.DatagramSocketImplFactory;

/**
 * A factory class to create bound DatagramSocketImpl instances.
 *
 * @see com.galvilio.socket.BoundDatagramSocketImpl
 */

public class BoundDatagramSocketImplFactory
        implements DatagramSocketImplFactory
{
    /**
     * The network manager that will be passed to created BoundDatagramSocketImpl
     */
    private final AndroidNetworkManager   networkMgr;
    /**
     * The interface type that will be passed to created BoundDatagramSocketImpl
     */
    private final InterfaceType interfaceType;
    /**
     * The bind mode that will be passed to created BoundDatagramSocketImpl
     */
    private final BoundSocketMode bindMode;


    /**
     * Uses BoundSocketMode.Normal, and applies the same null and interface-type checks as the
     * three-argument constructor.
     */
    public BoundDatagramSocketImplFactory(AndroidNetworkManager networkMgr, InterfaceType interfaceType)
            throws IllegalArgumentException, UnsupportedOperationException
    {
        this(networkMgr, interfaceType, BoundSocketMode.Normal);
    }

    /**
     * Creates a new factory for bound DatagramSocketImpl instances.
     *
     * @param networkMgr   The network manager to use
     * @param interfaceType   Specifies to which interface type the created sockets should be bound to.
     * @param bindMode   The bind mode to be used
     *
     * @throws IllegalArgumentException   If the AndroidNetworkManager or the interfaceType is null,
     *   or the interfaceType does not specify either WiFi or Mobile
     *
     * @throws UnsupportedOperationException   If this system does not support creating DatagramSocketImpl
     *   objects
     */
    public BoundDatagramSocketImplFactory(AndroidNetworkManager networkMgr, InterfaceType interfaceType,
                                          BoundSocketMode bindMode)
            throws IllegalArgumentException, UnsupportedOperationException
    {
        // Checked before the interface-type test, because that test calls toString on
        // interfaceType when building its message.
        if (networkMgr == null || interfaceType == null) {
            throw new IllegalArgumentException("Arguments cannot be null");
        }

        // Only WiFi and Mobile are accepted, so every created impl is bound to one of these two
        // types.
        if (interfaceType != InterfaceType.WiFi && interfaceType != InterfaceType.Mobile) {
            throw new IllegalArgumentException("Unsupported interface type: " + interfaceType.toString());
        }

        // Checked here so the failure shows up when the factory is built, not later when a socket
        // is created. bindMode is not checked and may be null.
        if (PlainDatagramSocketImplFactory.INSTANCE == null) {
            throw new UnsupportedOperationException("This device does not support creating plain datagram sockets");
        }

        this.networkMgr    = networkMgr;
        this.interfaceType = interfaceType;
        this.bindMode      = bindMode;
    }

    @Override
    public DatagramSocketImpl createDatagramSocketImpl()
    {
        // Every call returns a new impl that shares the same manager, interface type and mode.
        return new BoundDatagramSocketImpl(networkMgr, interfaceType, bindMode);
    }
}
