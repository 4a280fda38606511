package com.galvilio.mas.sdk.internal;

import com.galvilio.mas.sdk.MasSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * TCP SocketImpl backed by native descriptors from VTunSocketApi; the TCP twin of
 * MasDatagramSocketImpl. The tag and protocol are kept here until create() opens the socket.
 */
public class MasSocketImpl extends SocketImpl
{
    /**
     * Errno value of a receive that timed out.
     */
    private static final int EAGAIN = 11;

    /**
     * Linux errno of a connect that timed out. It is mapped to SocketTimeoutException, so callers
     * can tell a timeout from a refusal.
     */
    private static final int ETIMEDOUT = 110;

    /**
     * -1 means not yet created or already closed.
     */
    private int sockFd = -1;

    private int socketTag = 0;

    private MasSocket.TcpProto tcpProto = MasSocket.TcpProto.Basic;

    /**
     * Releases the native descriptor if the owner never closed the socket. close() is a no-op once
     * sockFd is -1.
     */
    @Override
    protected void finalize() throws Throwable
    {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    @Override
    protected void create(boolean stream) throws IOException
    {
        // A second create() does nothing, so it cannot open and leak a further descriptor.
        if (sockFd < 0) {
            VTunSocketApi.Errno errno = new VTunSocketApi.Errno();
            int fd = VTunSocketApi.createTcpSocket(tcpProto.getProtocolNumber(), errno);

            if (fd < 0) {
                throw new SocketException("Failed to create socket: " + errno.getFormattedString());
            }

            sockFd = fd;

            // A tag set before create() is applied now; 0 means there is none to apply.
            if (socketTag != 0) {
                setSocketTag(socketTag);
            }
        }
    }

    @Override
    protected void connect(String host, int port) throws IOException
    {
        connect(new InetSocketAddress(host, port), 0);
    }

    @Override
    protected void connect(InetAddress address, int port) throws IOException
    {
        connect(new InetSocketAddress(address, port), 0);
    }

    @Override
    protected void connect(SocketAddress address, int timeout) throws IOException
    {
        // Only InetSocketAddress is accepted; any other SocketAddress fails this cast.
        InetSocketAddress addr = (InetSocketAddress) address;

        // An unresolved address has no bytes to hand to the native connect.
        if (addr.isUnresolved()) {
            throw new UnknownHostException(addr.getHostName());
        }

        VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

        if (VTunSocketApi.connectTimeout(sockFd, addr.getAddress().getAddress(), addr.getPort(), timeout, errno) < 0) {
            String msg = "Failed to connect socket to " + addr + ": " + errno.getFormattedString();

            if (errno.errno == ETIMEDOUT) {
                throw new SocketTimeoutException(msg);
            }

            throw new ConnectException(msg);
        }

        // These fields change only after a successful connect. localport is -1 if the native
        // lookup fails.
        this.address = addr.getAddress();
        this.port = addr.getPort();
        this.localport = getLocalPortFromNative();
    }

    @Override
    protected void bind(InetAddress host, int port) throws IOException
    {
        VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

        if (VTunSocketApi.bind(sockFd, host.getAddress(), port, errno) < 0) {
            throw new SocketException("Failed to bind socket to " + host + ":" + port + ": " + errno.getFormattedString());
        }

        // port may be 0 to let the system choose, so the port actually bound is read back.
        this.localport = getLocalPortFromNative();
    }

    @Override
    protected void listen(int backlog) throws IOException
    {
        throw new SocketException("MAS sockets cannot listen");
    }

    @Override
    protected void accept(SocketImpl s) throws IOException
    {
        throw new SocketException("MAS sockets cannot accept");
    }

    @Override
    protected InputStream getInputStream() throws IOException
    {
        return new InputStream()
        {
            @Override
            public int read() throws IOException
            {
                byte[] b = new byte[1];

                // The mask maps the signed byte to 0..255, so a 0xFF byte is not mistaken for -1,
                // the end of stream.
                return (read(b, 0, 1) < 0) ? -1 : (b[0] & 0xFF);
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException
            {
                // A zero-length read returns 0 without a native call. Otherwise a 0 from native
                // would be turned into -1 below.
                if (len == 0) {
                    return 0;
                }

                VTunSocketApi.Errno errno = new VTunSocketApi.Errno();
                int ret = VTunSocketApi.read(sockFd, b, off, len, errno);

                if (ret < 0) {
                    // EAGAIN arises when the receive timeout expires. It becomes
                    // SocketTimeoutException, which Socket users expect on SO_TIMEOUT.
                    if (errno.errno == EAGAIN) {
                        throw new SocketTimeoutException("Read timed out");
                    }

                    throw new SocketException("Failed to receive data: " + errno.getFormattedString());
                }

                // 0 is the end of the stream
                return (ret == 0) ? -1 : ret;
            }

            @Override
            public int available() throws IOException
            {
                return MasSocketImpl.this.available();
            }
        };
    }

    @Override
    protected OutputStream getOutputStream() throws IOException
    {
        return new OutputStream()
        {
            @Override
            public void write(int b) throws IOException
            {
                write(new byte[] { (byte) b }, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException
            {
                VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

                // send may write fewer bytes than asked, so this repeats until all are sent. For
                // example, len 10 and a send of 4 leave off + 4 and len 6. With len 0 nothing is
                // sent.
                while (len > 0) {
                    long ret = VTunSocketApi.send(sockFd, b, off, len, errno);

                    if (ret < 0) {
                        throw new SocketException("Failed to send data: " + errno.getFormattedString());
                    }

                    off += ret;
                    len -= ret;
                }
            }
        };
    }

    @Override
    protected int available() throws IOException
    {
        VTunSocketApi.Errno errno = new VTunSocketApi.Errno();
        int ret = VTunSocketApi.available(sockFd, errno);

        if (ret < 0) {
            throw new SocketException("Failed to get available data: " + errno.getFormattedString());
        }

        return ret;
    }

    @Override
    protected void close() throws IOException
    {
        if (sockFd >= 0) {
            // Close errors are ignored (no errno). Setting -1 makes a second close a no-op.
            VTunSocketApi.close(sockFd, null);
            sockFd = -1;
        }
    }

    @Override
    protected void shutdownInput() throws IOException
    {
        // 0 and 1 are POSIX SHUT_RD and SHUT_WR.
        shutdown(0);
    }

    @Override
    protected void shutdownOutput() throws IOException
    {
        shutdown(1);
    }

    private void shutdown(int how) throws IOException
    {
        VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

        if (VTunSocketApi.shutdown(sockFd, how, errno) < 0) {
            throw new SocketException("Failed to shut down socket: " + errno.getFormattedString());
        }
    }

    @Override
    protected void sendUrgentData(int data) throws IOException
    {
        throw new SocketException("Urgent data is not supported");
    }

    /**
     * Boolean options are passed as 0 or 1; SO_LINGER off is -1.
     */
    @Override
    public void setOption(int optID, Object value) throws SocketException
    {
        int val;

        if (value instanceof Boolean) {
            // Boolean false for SO_LINGER must become -1, not 0, because 0 would be a linger time
            // of zero seconds.
            val = ((Boolean) value) ? 1 : ((optID == SO_LINGER) ? -1 : 0);
        } else if (value instanceof Integer) {
            val = (Integer) value;
        } else {
            throw new SocketException("Unsupported value for option ID " + optID + ": " + value);
        }

        VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

        if (VTunSocketApi.setSocketOption(sockFd, optID, val, errno) < 0) {
            throw new SocketException("Failed to set option ID " + optID + " to " + val + ": " + errno.getFormattedString());
        }
    }

    @Override
    public Object getOption(int optID) throws SocketException
    {
        VTunSocketApi.IntValue optVal = new VTunSocketApi.IntValue();
        VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

        if (VTunSocketApi.getSocketOption(sockFd, optID, optVal, errno) < 0) {
            throw new SocketException("Failed to get option ID " + optID + ": " + errno.getFormattedString());
        }

        switch (optID) {
            case TCP_NODELAY:
            case SO_KEEPALIVE:
            case SO_OOBINLINE:
            case SO_REUSEADDR:
                // These options come back from native as 0 or 1.
                return optVal.value != 0;
            case SO_LINGER:
                // Reverses setOption: a negative value means linger off (FALSE); otherwise it is
                // the linger time as an Integer.
                return (optVal.value < 0) ? (Object) Boolean.FALSE : (Object) optVal.value;
            default:
                return optVal.value;
        }
    }

    /**
     * Returns null when the native lookup fails or the address bytes are not a valid length.
     */
    public InetAddress getLocalAddress()
    {
        VTunSocketApi.SockAddrData sockAddr = new VTunSocketApi.SockAddrData();

        if (VTunSocketApi.getLocalSockAddr(sockFd, sockAddr, null) < 0) {
            return null;
        }

        try {
            return InetAddress.getByAddress(sockAddr.addr);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    private int getLocalPortFromNative()
    {
        VTunSocketApi.SockAddrData sockAddr = new VTunSocketApi.SockAddrData();

        // Returns -1 when the local address cannot be read.
        return (VTunSocketApi.getLocalSockAddr(sockFd, sockAddr, null) < 0) ? -1 : sockAddr.port;
    }

    /**
     * Before create() the tag is only kept; create() applies it.
     */
    public int getSocketTag() throws SocketException
    {
        // Before create() there is no descriptor, so the kept value is returned.
        if (sockFd < 0) {
            return socketTag;
        }

        VTunSocketApi.IntValue tagVal = new VTunSocketApi.IntValue();
        VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

        if (VTunSocketApi.getSocketTag(sockFd, tagVal, errno) < 0) {
            throw new SocketException("Failed to get socket TAG: " + errno.getFormattedString());
        }

        return tagVal.value;
    }

    public void setSocketTag(int tag) throws SocketException
    {
        // Stored first, so a tag set before create() is kept for create() to apply.
        socketTag = tag;

        if (sockFd >= 0) {
            VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

            if (VTunSocketApi.setSocketTag(sockFd, tag, errno) < 0) {
                throw new SocketException("Failed to set socket TAG to " + tag + ": " + errno.getFormattedString());
            }
        }
    }

    /**
     * Takes effect when create() opens the socket.
     */
    public void setTcpProto(MasSocket.TcpProto tcpProto)
    {
        this.tcpProto = tcpProto;
    }
}
