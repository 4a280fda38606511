/*
 * Host stand-in for Android libcore's java.net.PlainSocketImpl, patched into java.base for the
 * tests and ./start. PlainSocketImplFactory creates it through libcore's no-argument constructor,
 * which the host JDK's class lacks; the (boolean) one stays for the JDK's own callers. Each call
 * goes to the JDK's socket implementation, sun.nio.ch.NioSocketImpl.
 */
package java.net;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import sun.nio.ch.NioSocketImpl;

class PlainSocketImpl extends SocketImpl
{
    private final SocketImpl impl;

    PlainSocketImpl()
    {
        this(false);
    }

    PlainSocketImpl(boolean server)
    {
        impl = new NioSocketImpl(server);
    }

    @Override
    protected void create(boolean stream) throws IOException
    {
        impl.create(stream);
    }

    @Override
    protected void connect(String host, int port) throws IOException
    {
        impl.connect(host, port);
    }

    @Override
    protected void connect(InetAddress address, int port) throws IOException
    {
        impl.connect(address, port);
    }

    @Override
    protected void connect(SocketAddress address, int timeout) throws IOException
    {
        impl.connect(address, timeout);
    }

    @Override
    protected void bind(InetAddress host, int port) throws IOException
    {
        impl.bind(host, port);
    }

    @Override
    protected void listen(int backlog) throws IOException
    {
        impl.listen(backlog);
    }

    @Override
    protected void accept(SocketImpl s) throws IOException
    {
        // Unwraps the target so NioSocketImpl sets up the accepted connection in the target's
        // inner impl, which all of the target's own methods then forward to.
        impl.accept(s instanceof PlainSocketImpl ? ((PlainSocketImpl) s).impl : s);
    }

    @Override
    protected InputStream getInputStream() throws IOException
    {
        return impl.getInputStream();
    }

    @Override
    protected OutputStream getOutputStream() throws IOException
    {
        return impl.getOutputStream();
    }

    @Override
    protected int available() throws IOException
    {
        return impl.available();
    }

    @Override
    protected void close() throws IOException
    {
        impl.close();
    }

    @Override
    protected void shutdownInput() throws IOException
    {
        impl.shutdownInput();
    }

    @Override
    protected void shutdownOutput() throws IOException
    {
        impl.shutdownOutput();
    }

    @Override
    protected boolean supportsUrgentData()
    {
        return impl.supportsUrgentData();
    }

    @Override
    protected void sendUrgentData(int data) throws IOException
    {
        impl.sendUrgentData(data);
    }

    @Override
    public void setOption(int optID, Object value) throws SocketException
    {
        impl.setOption(optID, value);
    }

    @Override
    public Object getOption(int optID) throws SocketException
    {
        return impl.getOption(optID);
    }

    @Override
    protected <T> void setOption(SocketOption<T> name, T value) throws IOException
    {
        impl.setOption(name, value);
    }

    @Override
    protected <T> T getOption(SocketOption<T> name) throws IOException
    {
        return impl.getOption(name);
    }

    @Override
    protected Set<SocketOption<?>> supportedOptions()
    {
        return impl.supportedOptions();
    }

    @Override
    protected FileDescriptor getFileDescriptor()
    {
        return impl.getFileDescriptor();
    }

    @Override
    protected InetAddress getInetAddress()
    {
        return impl.getInetAddress();
    }

    @Override
    protected int getPort()
    {
        return impl.getPort();
    }

    @Override
    protected int getLocalPort()
    {
        return impl.getLocalPort();
    }
}
