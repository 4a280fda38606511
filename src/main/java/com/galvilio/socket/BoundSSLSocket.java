package com.galvilio.socket;

import com.galvilio.service.AndroidNetworkManager;
import com.galvilio.service.types.InterfaceType;

import java.io.IOException;

/**
 * The interface-bound TCP socket under a bound TLS connection: BoundSSLSocketFactory creates it,
 * and CustomSSLSocketFactory layers TLS over it once it is connected.
 */
public class BoundSSLSocket extends BoundSocket {

    public BoundSSLSocket(AndroidNetworkManager networkMgr, InterfaceType interfaceType,
                          BoundSocketMode bindMode) throws IOException {
        // All setup, including the interface binding, happens in BoundSocket's constructor.
        super(networkMgr, interfaceType, bindMode);
    }
}
