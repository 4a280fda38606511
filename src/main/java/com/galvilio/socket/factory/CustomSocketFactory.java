/*
 * Produces connected plain sockets, always starting from the subclass's unconnected
 * createSocket(). Each overload may bind that socket to a local address, then connects it through
 * the private connect helper. The helper returns the same socket, so each overload is a single
 * expression. It follows the same path as CustomSSLSocketFactory, without the TLS step.
 */
package com.galvilio.socket.factory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

/**
 * A SocketFactory whose connected sockets all come from createSocket(), so whatever a subclass
 * sets up there applies to every socket it makes.
 */
public abstract class CustomSocketFactory
        extends SocketFactory
{
    @Override
    public abstract Socket createSocket() throws IOException;

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException
    {
        return connect(createSocket(), new InetSocketAddress(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
            throws IOException, UnknownHostException
    {
        Socket socket = createSocket();
        // The bind must come before connect; a null localAddress with port 0 lets the system
        // choose both the address and the port.
        socket.bind(new InetSocketAddress(localAddress, localPort));

        return connect(socket, new InetSocketAddress(host, port));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException
    {
        return connect(createSocket(), new InetSocketAddress(host, port));
    }

    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress localAddress, int localPort)
            throws IOException
    {
        Socket socket = createSocket();
        socket.bind(new InetSocketAddress(localAddress, localPort));

        return connect(socket, new InetSocketAddress(host, port));
    }

    private static Socket connect(Socket socket, InetSocketAddress address) throws IOException
    {
        // Blocks with no timeout; a refused or unreachable peer surfaces as the IOException of
        // whichever createSocket overload was called.
        socket.connect(address);

        return socket;
    }
}
