/*
 * Host stand-in for Android libcore's java.net.PlainDatagramSocketImpl, patched into java.base
 * for the tests and ./start. PlainDatagramSocketImplFactory creates it through libcore's
 * no-argument constructor, which the host JDK's class lacks; the (boolean) one stays for the
 * JDK's own callers. It declares the natives of the JDK's class of this name, which the JDK's
 * libnet implements.
 */
package java.net;

import java.io.IOException;

class PlainDatagramSocketImpl extends AbstractPlainDatagramSocketImpl
{
    static {
        init();
    }

    PlainDatagramSocketImpl()
    {
        this(false);
    }

    PlainDatagramSocketImpl(boolean isMulticast)
    {
        super(isMulticast);
    }

    @Override
    protected void socketSetOption(int opt, Object val) throws SocketException
    {
        socketSetOption0(opt, val);
    }

    protected synchronized native void bind0(int lport, InetAddress laddr) throws SocketException;

    protected native void send0(DatagramPacket p) throws IOException;

    protected synchronized native int peek(InetAddress i) throws IOException;

    protected synchronized native int peekData(DatagramPacket p) throws IOException;

    protected synchronized native void receive0(DatagramPacket p) throws IOException;

    protected native void setTimeToLive(int ttl) throws IOException;

    protected native int getTimeToLive() throws IOException;

    protected native void setTTL(byte ttl) throws IOException;

    protected native byte getTTL() throws IOException;

    protected native void join(InetAddress inetaddr, NetworkInterface netIf) throws IOException;

    protected native void leave(InetAddress inetaddr, NetworkInterface netIf) throws IOException;

    protected native void datagramSocketCreate() throws SocketException;

    protected native void datagramSocketClose();

    protected native void socketSetOption0(int opt, Object val) throws SocketException;

    protected native Object socketGetOption(int opt) throws SocketException;

    protected native void connect0(InetAddress address, int port) throws SocketException;

    protected native void disconnect0(int family);

    native int dataAvailable();

    private static native void init();
}
