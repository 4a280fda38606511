/*
 * Backs a java.net datagram socket with calls into VTunSocketApi on one integer descriptor,
 * sockFd. create must run first; every other call passes sockFd straight through, and -1 means no
 * socket. Failing calls return a negative value and fill an Errno, whose formatted text goes into
 * the thrown SocketException or IOException. Addresses travel as raw bytes plus a port and are
 * rebuilt with InetAddress.getByAddress. Multicast membership and peek(InetAddress) are
 * unsupported, and every option is exchanged as an integer.
 */
package com.galvilio.mas.sdk.internal;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocketImpl;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.util.Arrays;

public class MasDatagramSocketImpl extends DatagramSocketImpl {
    /**
     * -1 both before create and after close.
     */
    private int sockFd = -1;

    @Override
    protected void finalize() throws Throwable {
        try {
            // close does nothing once sockFd is -1, so finalizing a socket that was already closed
            // does not close the descriptor twice.
            close();
        } finally {
            super.finalize();
        }
    }

    @Override
    public void bind(int lport, InetAddress laddr) throws SocketException, IllegalArgumentException {
        // Only negative ports are rejected here; port 0 and upper-bound checks are left to
        // VTunSocketApi.bind.
        if (lport < 0) {
            throw new IllegalArgumentException("Port is negative");
        } else if (laddr == null) {
            throw new IllegalArgumentException("Address is null");
        }

        VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

        // getAddress gives the raw bytes: 4 for IPv4, 16 for IPv6.
        if (VTunSocketApi.bind(sockFd, laddr.getAddress(), lport, errno) < 0) {
            throw new BindException("Failed to bind socket to " + laddr.toString() + ":" + lport + ": " + errno.getFormattedString());
        }
    }

    @Override
    public void close() {
        if (sockFd >= 0) {
            // A null Errno means close failures are not reported; sockFd is reset regardless, so
            // repeated close calls do nothing.
            VTunSocketApi.close(sockFd, null);
            sockFd = -1;
        }
    }

    @Override
    public void create() throws SocketException {
        // A second create keeps the existing descriptor.
        if (sockFd < 0) {
            VTunSocketApi.Errno errno = new VTunSocketApi.Errno();
            sockFd = VTunSocketApi.createUdpSocket(errno);

            if (sockFd < 0) {
                throw new SocketException("Failed to create socket: " + errno.getFormattedString());
            }
        }
    }

    /**
     * Returns null when the lookup fails or its bytes are not a valid address length; the Errno is
     * null, so the reason is lost.
     */
    public SocketAddress getLocalSocketAddress() {
        SocketAddress ret = null;
        VTunSocketApi.SockAddrData sockAddr = new VTunSocketApi.SockAddrData();

        if (VTunSocketApi.getLocalSockAddr(sockFd, sockAddr, null) >= 0) {
            InetAddress addr;

            try {
                addr = InetAddress.getByAddress(sockAddr.addr);
            } catch (UnknownHostException e) {
                return ret;
            }

            ret = new InetSocketAddress(addr, sockAddr.port);
        }

        return ret;
    }

    public InetAddress getLocalAddress() {
        InetSocketAddress addr = (InetSocketAddress)getLocalSocketAddress();

        return (addr == null) ? null : addr.getAddress();
    }

    @Override
    public int getLocalPort() {
        InetSocketAddress addr = (InetSocketAddress)getLocalSocketAddress();

        // -1 when the local address cannot be read.
        return (addr == null) ? -1 : addr.getPort();
    }

    /**
     * Mirrors getLocalSocketAddress for the connected peer, with the same null results.
     */
    public SocketAddress getRemoteSocketAddress() {
        SocketAddress ret = null;
        VTunSocketApi.SockAddrData sockAddr = new VTunSocketApi.SockAddrData();

        if (VTunSocketApi.getRemoteSockAddr(sockFd, sockAddr, null) >= 0) {
            InetAddress addr;

            try {
                addr = InetAddress.getByAddress(sockAddr.addr);
            } catch (UnknownHostException e) {
                return ret;
            }

            ret = new InetSocketAddress(addr, sockAddr.port);
        }

        return ret;
    }

    public InetAddress getRemoteAddress() {
        InetSocketAddress addr = (InetSocketAddress)getRemoteSocketAddress();

        return (addr == null) ? null : addr.getAddress();
    }

    public int getRemotePort() {
        InetSocketAddress addr = (InetSocketAddress)getRemoteSocketAddress();

        return (addr == null) ? -1 : addr.getPort();
    }

    @Override
    @Deprecated
    protected byte getTTL() throws SocketException {
        // The cast keeps the low 8 bits, so a TTL of 200 comes back as byte -56.
        return (byte) getTimeToLive();
    }

    @Override
    @Deprecated
    protected void setTTL(byte ttl) throws SocketException {
        // Masking with 0xFF undoes the signed byte, so -56 becomes 200 again.
        setTimeToLive(ttl & 0xFF);
    }

    @Override
    protected int getTimeToLive() throws SocketException {
        VTunSocketApi.IntValue optVal = new VTunSocketApi.IntValue();
        VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

        // TTL get and set both go through the multicast TTL option.
        if (VTunSocketApi.getMultiCastTTL(sockFd, optVal, errno) < 0) {
            throw new SocketException("Failed to get multi-cast TTL: " + errno.getFormattedString());
        }

        return optVal.value;
    }

    @Override
    protected void setTimeToLive(int ttl) throws SocketException {
        VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

        if (VTunSocketApi.setMultiCastTTL(sockFd, ttl, errno) < 0) {
            throw new SocketException("Failed to set multi-cast TTL: " + errno.getFormattedString());
        }
    }

    @Override
    protected void join(InetAddress inetaddr) throws UnsupportedOperationException {
        // Each multicast membership call and peek(InetAddress) throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    protected void joinGroup(SocketAddress mcastaddr, NetworkInterface netIf) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void leave(InetAddress inetaddr) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void leaveGroup(SocketAddress mcastaddr, NetworkInterface netIf) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    protected int peek(InetAddress i) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    /**
     * Shared by receive and peekData; isPeek selects VTunSocketApi.peekData instead of recvFrom. A
     * packet without a pre-allocated buffer is rejected before any read.
     */
    private void doRecv(DatagramPacket packet, boolean isPeek) throws IOException, NullPointerException, SocketTimeoutException {
        if (packet == null) {
            throw new NullPointerException("DatagramPacket is null");
        } else if (packet.getData() == null) {
            throw new NullPointerException("DatagramPacket data is null, expected pre-allocated buffer");
        }

        long readLen;
        VTunSocketApi.SockAddrData sockAddr = new VTunSocketApi.SockAddrData();
        VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

        // At most the packet's length is read; it is copied to the packet's offset below.
        byte[] data = new byte[packet.getLength()];

        if (isPeek) {
            readLen = VTunSocketApi.peekData(sockFd, data, sockAddr, errno);
        } else {
            readLen = VTunSocketApi.recvFrom(sockFd, data, sockAddr, errno);
        }

        if (readLen < 0) {
            // 11 is EAGAIN: the receive timed out
            if (errno.errno == 11) {
                throw new SocketTimeoutException();
            }

            throw new IOException("Failed to receive data: " + errno.getFormattedString());
        } else if (readLen > Integer.MAX_VALUE) {
            throw new IOException("Length of data read " + readLen + " is greater than max supported int value");
        }

        InetAddress addr;

        try {
            // Rebuilds the sender from raw bytes; a wrong byte count becomes an IOException.
            addr = InetAddress.getByAddress(sockAddr.addr);
        } catch (UnknownHostException e) {
            throw new IOException("Failed to create address: " + sockAddr.addr.toString());
        }

        packet.setAddress(addr);
        packet.setPort(sockAddr.port);
        // Copies from the scratch buffer into the packet at its offset, then shrinks the length to
        // the bytes received: a 1500-byte length with 200 received ends with setLength(200).
        System.arraycopy(data, 0, packet.getData(), packet.getOffset(), (int) readLen);
        packet.setLength((int) readLen);
    }

    @Override
    protected int peekData(DatagramPacket p) throws IOException, NullPointerException, SocketTimeoutException {
        doRecv(p, true);
        // Returns the sender's port, which doRecv has just set on the packet.
        return p.getPort();
    }

    @Override
    public void receive(DatagramPacket p) throws IOException, NullPointerException, SocketTimeoutException {
        doRecv(p, false);
    }

    @Override
    public void send(DatagramPacket p) throws IOException, NullPointerException {
        if (p == null) {
            throw new NullPointerException("DatagramPacket is null");
        }

        if (p.getData() == null) {
            throw new NullPointerException("DatagramPacket data is null");
        }

        long ret;
        VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

        // A packet without an address goes to the connected remote
        if (p.getAddress() == null) {
            // The connected path passes the array with its offset and length. The sendTo path
            // below copies only the slice instead: offset 10 and length 20 send bytes 10 through
            // 29.
            ret = VTunSocketApi.send(sockFd, p.getData(), p.getOffset(), p.getLength(), errno);

            if (ret < 0) {
                throw new IOException("Failed to send data to connected address: " + errno.getFormattedString());
            }
        } else {
            ret = VTunSocketApi.sendTo(sockFd, Arrays.copyOfRange(p.getData(), p.getOffset(), p.getOffset() + p.getLength()),
                    p.getAddress().getAddress(), p.getPort(), errno);

            if (ret < 0) {
                throw new IOException("Failed to send data to " + p.getAddress().toString() + ":" + p.getPort() + ": " + errno.getFormattedString());
            }
        }
    }

    @Override
    public void connect(InetAddress address, int port) throws SocketException {
        VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

        // Passes the address as raw bytes, as bind does.
        if (VTunSocketApi.connect(sockFd, address.getAddress(), port, errno) < 0) {
            throw new ConnectException("Failed to connect socket to " + address.toString() + ":" + port + ": " + errno.getFormattedString());
        }
    }

    @Override
    public void disconnect() {
        // A null Errno means disconnect failures are not reported.
        VTunSocketApi.disconnect(sockFd, null);
    }

    @Override
    public Object getOption(int optID) throws SocketException {
        // Every option is read as an integer value
        VTunSocketApi.IntValue optVal = new VTunSocketApi.IntValue();
        VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

        if (VTunSocketApi.getSocketOption(sockFd, optID, optVal, errno) < 0) {
            throw new SocketException("Failed to get option ID " + optID + ": " + errno.getFormattedString());
        }

        // Every option, whatever its ID, is returned boxed as an Integer.
        return new Integer(optVal.value);
    }

    @Override
    public void setOption(int optID, Object val) throws SocketException, InvalidParameterException {
        // Only Integer values reach the socket; a Boolean or any other type is rejected before the
        // native call.
        if (!(val instanceof Integer)) {
            throw new InvalidParameterException();
        }

        VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

        if (VTunSocketApi.setSocketOption(sockFd, optID, (Integer) val, errno) < 0) {
            throw new SocketException("Failed to set option ID " + optID + " to " + val + ": " + errno.getFormattedString());
        }
    }

    /**
     * The tag is read and written through VTunSocketApi like the options; a failure throws with
     * the Errno text.
     */
    public int getSocketTag() throws SocketException {
        VTunSocketApi.IntValue tagVal = new VTunSocketApi.IntValue();
        VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

        if (VTunSocketApi.getSocketTag(sockFd, tagVal, errno) < 0) {
            throw new SocketException("Failed to get socket TAG: " + errno.getFormattedString());
        }

        return tagVal.value;
    }

    public void setSocketTag(int tag) throws SocketException {
        VTunSocketApi.Errno errno = new VTunSocketApi.Errno();

        if (VTunSocketApi.setSocketTag(sockFd, tag, errno) < 0) {
            throw new SocketException("Failed to set socket TAG to " + tag + ": " + errno.getFormattedString());
        }
    }
}
