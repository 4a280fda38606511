package com.galvilio.mas.sdk.internal;

import android.content.Context;

import com.galvilio.utilities.logger.Logger;
import com.getkeepsafe.relinker.ReLinker;
import com.getkeepsafe.relinker.ReLinkerInstance;

import java.util.List;

/**
 * Native API of the virtual (MAS) sockets and the virtual DNS. Socket calls take the descriptor
 * returned by createUdpSocket/createTcpSocket; they return a negative value on failure and then
 * fill the optional Errno.
 */
public class VTunSocketApi
{
    private static final String TAG = VTunSocketApi.class.getName();

    /**
     * Error details of a failed call, filled by the native side.
     */
    public static class Errno
    {
        /**
         * Stays 0 unless the native side sets it.
         */
        public int errno = 0;

        /**
         * Symbolic name and description of errno, for example "ENETUNREACH: Network is
         * unreachable".
         */
        public String errnoString = null;

        public String getFormattedString()
        {
            // With no errnoString, errno 101 formats as "Unknown error (101)".
            return ((errnoString != null) ? errnoString : "Unknown error") + " (" + errno + ")";
        }
    }

    /**
     * An integer output parameter.
     */
    public static class IntValue
    {
        /**
         * Holds a result only when the call did not return a negative value.
         */
        public int value = 0;
    }

    /**
     * An IPv4 (4 bytes) or IPv6 (16 bytes) address with a port.
     */
    public static class SockAddrData
    {
        /**
         * Both fields stay at their defaults until the native side fills them; the array's length
         * gives the family.
         */
        public byte[] addr = null;
        public int port = 0;
    }

    /**
     * A single instance shared by every loadLibraries() call; its messages go to Logger at debug
     * level.
     */
    private static ReLinkerInstance reLinker = ReLinker.log(new ReLinker.Logger()
    {
        @Override
        public void log(String message)
        {
            Logger.d(TAG, message);
        }
    });

    /**
     * Loads the libraries in dependency order; synchronized so concurrent callers load each one
     * once.
     */
    public static synchronized void loadLibraries(Context context)
    {
        // Keep this order: a library loaded earlier than one it links against would not resolve.
        reLinker.loadLibrary(context, "SimpleLog");
        reLinker.loadLibrary(context, "Dns");
        reLinker.loadLibrary(context, "VTunSocket");
    }

    /**
     * Initializes the virtual sockets of this process.
     *
     * @param dataDir The directory where the MAS client keeps its control sockets
     * @param flags VTunSocketInitFlags values OR-ed together
     */
    public static native int initTunSock(String dataDir, int flags);

    public static native int setDnsSocketTag(int tag);

    /**
     * The returned descriptor is the fd for every other socket call; a negative value means
     * failure.
     */
    public static native int createUdpSocket(Errno errno);

    /**
     * @param protocol The IP protocol number, MasSocket.TcpProto's value
     */
    public static native int createTcpSocket(int protocol, Errno errno);

    public static native int bind(int fd, byte[] addr, int port, Errno errno);

    public static native int connect(int fd, byte[] addr, int port, Errno errno);

    /**
     * Connects a TCP socket, waiting at most timeoutMs milliseconds (0 waits without limit).
     */
    public static native int connectTimeout(int fd, byte[] addr, int port, int timeoutMs, Errno errno);

    public static native int disconnect(int fd, Errno errno);

    public static native int close(int fd, Errno errno);

    /**
     * @param how 0 shuts down input, 1 output
     */
    public static native int shutdown(int fd, int how, Errno errno);

    /**
     * Sends length bytes of data from offset.
     */
    public static native long send(int fd, byte[] data, int offset, int length, Errno errno);

    public static native long sendTo(int fd, byte[] data, byte[] addr, int port, Errno errno);

    /**
     * from receives the sender's address and port.
     */
    public static native long recvFrom(int fd, byte[] data, SockAddrData from, Errno errno);

    public static native long peekData(int fd, byte[] data, SockAddrData from, Errno errno);

    /**
     * Reads at most length bytes into data at offset; returns 0 at end of stream.
     */
    public static native int read(int fd, byte[] data, int offset, int length, Errno errno);

    public static native int available(int fd, Errno errno);

    public static native int getLocalSockAddr(int fd, SockAddrData sockAddr, Errno errno);

    public static native int getRemoteSockAddr(int fd, SockAddrData sockAddr, Errno errno);

    /**
     * The TTL comes back in ttl.value; the return value tells only success or failure.
     */
    public static native int getMultiCastTTL(int fd, IntValue ttl, Errno errno);

    public static native int setMultiCastTTL(int fd, int ttl, Errno errno);

    /**
     * @param optID A java.net.SocketOptions id; boolean options read and write 0 or 1
     */
    public static native int getSocketOption(int fd, int optID, IntValue value, Errno errno);

    public static native int setSocketOption(int fd, int optID, int value, Errno errno);

    /**
     * The tag comes back in tag.value.
     */
    public static native int getSocketTag(int fd, IntValue tag, Errno errno);

    public static native int setSocketTag(int fd, int tag, Errno errno);

    /**
     * Adds the addresses of the virtual DNS servers to addrs.
     */
    public static native int vDnsGetAddrs(List<SockAddrData> addrs, int timeout, Errno errno);

    /**
     * Resolves host like getaddrinfo, adding each address (4 or 16 bytes) to addrs.
     *
     * @param family 0 (AF_UNSPEC), 2 (AF_INET) or 10 (AF_INET6)
     * @param sockType 1 (SOCK_STREAM) or 2 (SOCK_DGRAM)
     */
    public static native int getAddrInfo(String host, int family, int sockType, List<byte[]> addrs, Errno errno);

    /**
     * Queries the SRV records of name from dnsServers; returns 0 on success, with no records
     * when the name has none.
     *
     * @param timeout Seconds to wait for each server
     */
    public static native int nDnsResolveSrvQuery(String name, List<SockAddrData> dnsServers, int timeout,
            List<DnsSrvRecord> records);

    /**
     * Queries the A (afType 2) or AAAA (afType 10) records of name from dnsServers; returns 0 on
     * success, with no records when the name has none.
     *
     * @param timeout Seconds to wait for each server
     */
    public static native int nDnsResolveAddrQuery(int afType, String name, List<SockAddrData> dnsServers,
            int timeout, List<DnsAddrRecord> records);
}
