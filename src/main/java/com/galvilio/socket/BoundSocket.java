package com.galvilio.socket;

import com.galvilio.service.AndroidNetworkManager;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.socket.factory.PlainSocketImplFactory;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketImpl;

/** Socket that is bound to the specific interface type */
public class BoundSocket extends Socket {

    /** Object responsible for acquire/release of hipri for this socket */
    private final SocketHiPriHelper hiPriHelper;

    /**
     * Creates a new BoundSocket.
     *
     * By default, it doesn't allow route changes, so it requires a platform >= Android 5.0.
     * Before binding, hipri should be acquired or route to desired interface should be set. This is only needed for
     * {@link InterfaceType#Mobile}, which needs Mobile route to succesfully bind the socket.
     *
     * @param networkMgr The AndroidNetworkManager instance.
     * @param interfaceType The type of interface to bind to.
     * @throws IOException If a new PlainSocketImpl could not be created.
     */
    public BoundSocket(AndroidNetworkManager networkMgr,
                       InterfaceType interfaceType) throws IOException {
        // Normal mode fails on platforms older than Android 5.0 because it never sets routes.
        this(networkMgr, interfaceType, BoundSocketMode.Normal);
    }

    /**
     * Creates a new BoundSocket.
     *
     * Before binding, hipri should be acquired or route to desired interface should be set. This is only needed for
     * {@link InterfaceType#Mobile}, which needs Mobile route to succesfully bind the socket.
     *
     * @param networkMgr The AndroidNetworkManager instance.
     * @param interfaceType The type of interface to bind to.
     * @param bindMode The mode to use to bind a socket.
     * @throws IOException If a new PlainSocketImpl could not be created.
     */
    public BoundSocket(AndroidNetworkManager networkMgr,
                       InterfaceType interfaceType, BoundSocketMode bindMode)
            throws IOException {
        // The factory impl has to exist before the superclass constructor runs; if it is null, the
        // constructor fails with an IOException.
        super(createPlainSocketImpl());
        // Passing this lets the helper check isClosed() and bind the socket itself.
        this.hiPriHelper = new SocketHiPriHelper(this, networkMgr, interfaceType, bindMode);
    }

    /**
     * Returns the number of milliseconds HiPri should be held for after releasing the socket.
     *
     * This time only applies to {@link InterfaceType#Mobile}. For other interfaces, it's always zero.
     *
     * @return The hipri linger time (above).
     */
    public long getHiPriLingerTime() {
        return hiPriHelper.getHiPriLingerTime();
    }

    /**
     * Sets the number of milliseconds HiPri should be held for after releasing the socket.
     *
     * This time only applies to {@link InterfaceType#Mobile}.
     * Attempts to set it for any other interfaces type will be ignored, without throwing an error.
     *
     * @param hiPriLingerTime The number of milliseconds HiPri will be held for once this socket is released.
     * Use zero for no linger time.
     * @throws IllegalArgumentException If hiPriLingerTime is negative.
     */
    public void setHiPriLingerTime(long hiPriLingerTime) {
        hiPriHelper.setHiPriLingerTime(hiPriLingerTime);
    }

    @Override
    public void bind(SocketAddress localAddr) throws IOException {
        // Binding to a specified local address is not supported.

        throw new IOException("Binding a BoundSocket to a local address is not supported");
    }

    @Override
    public void connect(SocketAddress remoteAddr) throws IOException {
        // A timeout of 0 means no connect timeout, and binding retries with no limit.
        connect(remoteAddr, 0);
    }

    @Override
    public void connect(SocketAddress remoteAddr, int timeout) throws IOException {
        // Hipri is acquired and the socket bound before the connect; if binding fails, the helper
        // has already released.
        hiPriHelper.ensureBound(remoteAddr, timeout);

        try {
            super.connect(remoteAddr, timeout);

        } catch (Exception e) {
            // The hipri acquired in ensureBound() is released so that a failed connect does not
            // keep it.
            hiPriHelper.release();
            // Rethrowing the caught Exception works here because only IOException or unchecked
            // exceptions can reach it.
            throw e;
        }
    }

    @Override
    public void shutdownInput() throws IOException {
        super.shutdownInput();

        // Release happens only when both directions are shut down, and whichever shutdown comes
        // second does it.
        if (isInputShutdown() && isOutputShutdown()) {
            hiPriHelper.release();
        }
    }

    @Override
    public void shutdownOutput() throws IOException {
        super.shutdownOutput();

        if (isInputShutdown() && isOutputShutdown()) {
            hiPriHelper.release();
        }
    }

    @Override
    public void close() throws IOException {
        super.close();
        // release() may already have run after shutdown or a failed connect, so it can be called
        // more than once for one socket.
        hiPriHelper.release();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    /**
     * Creates a Java PlainSocketImpl instance.
     * @return The newly created PlainSocketImpl instance.
     * @throws IOException If the new PlainSocketImpl could not be created.
     */
    private static SocketImpl createPlainSocketImpl() throws IOException {
        SocketImpl sockImpl = PlainSocketImplFactory.INSTANCE.createSocketImpl();

        if (sockImpl == null) {
            throw new IOException("Could not create a new PlainSocketImpl");
        }

        return sockImpl;
    }
}
