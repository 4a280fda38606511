package com.galvilio.socket;

import com.galvilio.service.AndroidNetworkManager;
import com.galvilio.service.types.InterfaceType;

import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * A subclass of {@link DatagramSocket} that uses a {@link BoundDatagramSocketImpl} implementation.
 *
 * It allows for forcing UDP (send/receive) over specified interface type.
 */
public class BoundDatagramSocket extends DatagramSocket {

    /**
     * Kept as the concrete impl type because the superclass holds only a DatagramSocketImpl and
     * the linger-time calls need this class.
     */
    private final BoundDatagramSocketImpl sockImpl;

    /**
     * Creates a new BoundDatagramSocket using the given implementation and creates the underlying socket.
     */
    private BoundDatagramSocket( BoundDatagramSocketImpl impl) throws SocketException {
        // The impl must be handed to the superclass before create(), so the socket never runs on a
        // default impl.
        super(impl);
        this.sockImpl = impl;
        // The descriptor only exists after create(); create() then refreshes the descriptor and
        // local port and acquires hipri.
        sockImpl.create();
    }

    /**
     * Creates a new BoundDatagramSocket.
     *
     * Before binding, hipri should be acquired or route to desired interface should be set. This is only needed for
     * {@link InterfaceType#Mobile}, which needs Mobile route to succesfully bind the socket.
     *
     * @param networkMgr The AndroidNetworkManager instance.
     * @param interfaceType The type of interface to bind to (for UDP (send/recieve)
     * @param bindMode The mode to use to bind a socket.
     */
    public BoundDatagramSocket(AndroidNetworkManager networkMgr,
                               InterfaceType interfaceType, BoundSocketMode bindMode) throws SocketException{
        // Each socket gets its own impl, so hipri and the descriptor are never shared between
        // sockets.
        this(new BoundDatagramSocketImpl(networkMgr, interfaceType, bindMode));
    }

    /**
     * Returns the number of milliseconds HiPri should be held for after releasing the socket.
     *
     * This time only applies to {@link InterfaceType#Mobile}. For other interfaces, it's always zero.
     *
     * @return The hipri linger time (above).
     */
    public long getHiPriLingerTime() {
        return sockImpl.getHiPriLingerTime();
    }

    /**
     * Sets the number of milliseconds HiPri should be held for after releasing the socket.
     *
     * This time only applies to {@link InterfaceType#Mobile}.
     * Attempts to set it for any other interfaces type will be ignored, without throwing an error.
     *
     * @param hiPriLingerTime The number of milliseconds HiPri will be held for once this socket is released.
     *
     * Use zero for no linger time.
     *
     * @throws IllegalArgumentException If hiPriLingerTime is negative.
     */
    public void setHiPriLingerTime(long hiPriLingerTime) {
        sockImpl.setHiPriLingerTime(hiPriLingerTime);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Closing here makes sure the impl's close path runs, which is where hipri gets
            // released with its linger time.
            close();
        } finally {
            super.finalize();
        }
    }
}
