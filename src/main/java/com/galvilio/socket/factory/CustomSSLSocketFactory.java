/*
 * Builds TLS client sockets in two steps: the subclass's createSocket() supplies an unconnected
 * plain socket, and each host and port overload may bind it to a local address, connects it
 * through connect, then hands it to the four-argument createSocket. That method wraps the socket
 * with the platform default SSLSocketFactory and copies the plain socket's Socket.impl onto the
 * result by reflection. Cipher-suite queries go to that same default factory, so the suites
 * reported match those of the factory that builds the TLS layer.
 */
package com.galvilio.socket.factory;

import com.galvilio.utilities.logger.Logger;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketImpl;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocketFactory;

/**
 * An SSLSocketFactory that layers TLS, from the platform default factory, over the plain sockets
 * of createSocket().
 */
public abstract class CustomSSLSocketFactory
        extends SSLSocketFactory
{
    private static final String TAG = CustomSSLSocketFactory.class.getName();

    /**
     * Fetched once per factory instance; getDefault() is declared to return a SocketFactory, hence
     * the cast.
     */
    private final SSLSocketFactory base = (SSLSocketFactory) SSLSocketFactory.getDefault();

    /**
     * Creates the unconnected plain socket that TLS is layered over once it is connected.
     */
    @Override
    public abstract Socket createSocket() throws IOException;

    @Override
    public String[] getDefaultCipherSuites()
    {
        return base.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites()
    {
        return base.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException
    {
        // Passing true for autoClose means that closing the returned TLS socket also closes the
        // plain socket beneath it.
        return createSocket(connect(createSocket(), new InetSocketAddress(host, port)), host, port, true);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
            throws IOException, UnknownHostException
    {
        Socket socket = createSocket();
        // The local bind has to happen before connect, because a socket that is already connected
        // cannot be bound.
        socket.bind(new InetSocketAddress(localAddress, localPort));

        return createSocket(connect(socket, new InetSocketAddress(host, port)), host, port, true);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException
    {
        return createSocket(connect(createSocket(), new InetSocketAddress(host, port)),
                host.getHostAddress(), port, true);
    }

    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress localAddress, int localPort)
            throws IOException
    {
        Socket socket = createSocket();
        socket.bind(new InetSocketAddress(localAddress, localPort));

        return createSocket(connect(socket, new InetSocketAddress(host, port)), host.getHostAddress(), port, true);
    }

    /**
     * Layers TLS over the connected socket s. The new SSLSocket may not carry over s's
     * Socket.impl field, so that impl is set on the SSLSocket too.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
    {
        SocketImpl impl = null;
        Field implField = null;

        // Any failure here, including a runtime refusal of reflective access, is only logged: impl
        // stays null, the copy below is skipped, and TLS is still layered.
        try {
            implField = Socket.class.getDeclaredField("impl");
            implField.setAccessible(true);
            impl = (SocketImpl) implField.get(s);
        } catch (Exception e) {
            Logger.e(TAG, "Failed to get Socket.impl field: " + e.toString());
        }

        Socket sslSocket = base.createSocket(s, host, port, autoClose);

        if (impl != null) {
            try {
                // The field is read back first so it is written only when the SSLSocket holds a
                // different impl object; identity is compared, not equals.
                if (implField.get(sslSocket) != impl) {
                    implField.set(sslSocket, impl);
                }
            } catch (Exception e) {
                Logger.e(TAG, "Failed to replace SSLSocket impl field: " + e.toString());
            }
        }

        return sslSocket;
    }

    private static Socket connect(Socket socket, InetSocketAddress address) throws IOException
    {
        // Blocks with no timeout, and an IOException from a refused or unreachable peer propagates
        // to the createSocket overload that was called.
        socket.connect(address);

        return socket;
    }
}
