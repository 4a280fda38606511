package com.galvilio.utilities;

/**
 * Callback interface for SocketWrapper instances.
 */
public class SocketWrapperCallback
{
    /**
     * A notification that the socket has moved to a new state.
     *
     * @param status The new (current) status of the socket.
     */
    public void statusChanged(SocketWrapper.Status status)
    {
    }

    /**
     * A notification that the socket has received data.
     *
     * For UDP sockets this is called once for each received datagram.
     * For TCP sockets this might be called with partial TCP packet data,
     * so the payload must be reassembled.
     *
     * @see SocketWrapper.ReadBytes
     *
     * @param readBytes Stream data read from the socket.
     */
    public void readBytes(SocketWrapper.ReadBytes readBytes)
    {
    }
}
