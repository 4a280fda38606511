package com.galvilio.utilities;

/**
 * Abstraction layer for TCP and UDP sockets.
 */
public abstract class SocketWrapper
{
    /**
     * Size of the memory buffer used when reading data.
     * Any data read from the socket is stored in a fixed size array.
     */
    private static final int SOCK_BUFFER_SIZE = 256;

    /**
     * Holds the callback reference passed to this object
     */
    protected final SocketWrapperCallback callback;

    /**
     * Construct a new wrapper for a specified TCP or UDP socket with a callback.
     *
     * @param callback Callback functions.
     * @throws NullPointerException Callback cannot be null
     */
    public SocketWrapper(SocketWrapperCallback callback) throws NullPointerException
    {
        // Fails fast because a callback is required to deliver every status change and every read.
        if (callback == null) {
            throw new NullPointerException("Callback cannot be null");
        }
        this.callback = callback;
    }

    /**
     * Initializes a stream to use when connecting.
     *
     * This method should be used for TCP sockets only.
     * For UDP use connectClient() instead.
     *
     * @see connectClient
     *
     * @return Error code on failure (check the Error enum), or Success when successful.
     */
    public Error prestartClient()
    {
        // Uses no initial address (null) and port 0.
        return prestartClient(null, 0);
    }

    /**
     * Initializes a client without an initial address and port.
     *
     * Use connectClient() to connect to an actual peer.
     *
     * @return Error code on failure (check the Error enum), or Success when successful.
     */
    public Error startClient()
    {
        return startClient(null, 0);
    }

    public abstract Status getStatus();

    public abstract int getPort();
    public  abstract int getLocalPort();

    public abstract Protocol getProtocol();

    public abstract Error startClient(final String addrStr, int port);

    public abstract Error prestartClient(final String addrStr, int port);

    public abstract Error connectClient();

    public abstract void close();

    public abstract Error send(byte data[]);

    /**
     * Int-backed enum values; the integers are fixed by the constructors and must stay distinct
     * within each type.
     */
    public static class Status extends EnumIntValue
    {
        private Status(int valueInt)
        {
            super(valueInt);
        }

        public static final Status Disconnected = new Status(0);

        /**
         * The client (UDP or TCP socket) is connected (or able to send() a payload).
         *
         * For TCP sockets received packets might fail to be delivered (and passed to callback)
         * if a connection between two peers is closed.
         * Use this status to determine whether packets can be sent and received.
         */
        public static final Status Connected = new Status(1);

        /**
         * Only TCP sockets can have this status. It indicates that a TCP connection is currently being established.
         * The client is not able to send() payload.
         */
        public static final Status Connecting = new Status(2);
    }

    public static class Protocol extends EnumIntValue
    {
        private Protocol(int value)
        {
            super(value);
        }

        public static final Protocol TCP = new Protocol(0);
        public static final Protocol UDP = new Protocol(1);
        public static final Protocol Unknown = new Protocol(2);
    }

    public static class Error extends EnumIntValue
    {
        private Error(int valueInt)
        {
            super(valueInt);
        }

        /**
         * Operation completed successfully.
         */
        public static final Error Success = new Error(0);

        /**
         * Could not find the source of this error.
         * More information is probably available in the log.
         */
        public static final Error Unknown = new Error(1);

        /**
         * The port is outside the usable range for the call.
         */
        public static final Error InvalidPort = new Error(2);

        /**
         * The address string could not be used as an IP address.
         */
        public static final Error InvalidAddress = new Error(3);

        /**
         * Some argument of the invoked method has a wrong value, or violates some constraints.
         */
        public static final Error InvalidParameter = new Error(4);

        /**
         * There is no open socket.
         */
        public static final Error SocketUnconnected = new Error(5);

        /**
         * Failed to bind the socket.
         * Could be returned by the startClient() method.
         */
        public static final Error BindFailed = new Error(6);
    }

    /**
     * Inner class, so each instance belongs to a SocketWrapper. The buffer is 256 bytes; only the
     * first readBytes bytes are valid and they may be overwritten by later reads.
     */
    public class ReadBytes
    {
        /**
         * Array to use when copying data from the socket.
         * Fixed size, no heap allocation required.
         * Make sure to copy the data you need.
         */
        public byte byteArray[] = new byte[SOCK_BUFFER_SIZE];

        /**
         * Number of bytes that were read and stored in byteArray,
         * starting at position 0.
         */
        public int readBytes = 0;
    }
}
