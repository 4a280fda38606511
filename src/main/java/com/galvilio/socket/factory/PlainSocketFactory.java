package com.galvilio.socket.factory;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketImpl;

/**
 * A factory of plain OS sockets, even when a process-wide SocketImplFactory (such as
 * MasSocketImplFactory) is installed.
 *
 * @see PlainSocketImplFactory
 */
public class PlainSocketFactory
        extends CustomSocketFactory
{
    /**
     * The factory to use; null when PlainSocketImplFactory is not supported by the system.
     */
    public static final PlainSocketFactory INSTANCE =
            (PlainSocketImplFactory.INSTANCE != null) ? new PlainSocketFactory() : null;

    @Override
    public Socket createSocket() throws IOException
    {
        // PlainSocketImplFactory.INSTANCE must be non-null here, which it is whenever INSTANCE is.
        SocketImpl sockImpl = PlainSocketImplFactory.INSTANCE.createSocketImpl();

        if (sockImpl == null) {
            throw new IOException("Could not create a new PlainSocketImpl");
        }

        // The anonymous subclass is needed because the Socket(SocketImpl) constructor is
        // protected.
        return new Socket(sockImpl) {};
    }
}
