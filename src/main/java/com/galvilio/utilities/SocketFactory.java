package com.galvilio.utilities;

/**
 * Builds SocketWrapper instances for a given protocol and callback.
 */
public interface SocketFactory
{
    /**
     * Creates a new socket.
     *
     * @param addrStr Initial IP address
     * @param port Initial port number
     * @param protocol Protocol to use
     * @param callback Callback instance to use with the socket
     *
     * @return An instance of SocketWrapper that represents a requested socket, or NULL if the
     *         socket could not be created.
     */
    SocketWrapper createSocket(String addrStr, int port, SocketWrapper.Protocol protocol,
                               SocketWrapperCallback callback);
}
