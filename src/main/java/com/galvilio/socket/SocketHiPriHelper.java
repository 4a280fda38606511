package com.galvilio.socket;

import android.os.Build;

import com.galvilio.service.AndroidNetworkManager;
import com.galvilio.service.hipri.HiPriLock;
import com.galvilio.service.types.InterfaceType;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

/**
 * Helper for bound sockets
 *
 * Responsible for acquiring/releasing of hipri locks, binding the socket and other required tasks,
 * depending on the interface type.
 * It, along with {@link BoundDatagramSocketImpl}, completely takes care of {@link BoundDatagramSocket} use cases.
 */
public class SocketHiPriHelper {

    /**
     * Number of milliseconds to wait between retries when trying to bind a socket to an interface.
     */
    private static final int BIND_SOCKET_RETRY_INTERVAL = 500;

    /**
     * Bind mode which dictates which platforms this socket will work on
     */
    private final BoundSocketMode bindMode;

    /**
     * Used for acquiring and releasing the HiPri lock.
     * This objects cannot be null.
     */
    private final HiPriLock hiPriLock;

    /**
     * Interface to bind to
     */
    private final InterfaceType interfaceType;

    /**
     * The AndroidNetworkManager instance this socket was created with.
     * This objects cannot be null.
     */
    private final AndroidNetworkManager networkMgr;

    /**
     * Socket that is managed by this helper here
     * It is used to check if the socket is closed
     * Might be null in BoundDatagramSocket scenario, but this is OK
     */
    private final Socket socket;

    /**
     * Creates new object
     * @param socket Socket to operate o (or null for BoundDatagramSocket scenario)
     * @param networkMgr AndroidNetworkManager instance
     * @param interfaceType interface type to use for all the work
     * @param bindMode bind mode to use
     */
    public SocketHiPriHelper(Socket socket, AndroidNetworkManager networkMgr, InterfaceType interfaceType, BoundSocketMode bindMode) {
        // Creation fails early for Wi-Fi on older platforms; ensureBound() repeats the check.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && interfaceType == InterfaceType.WiFi) {
            throw new UnsupportedOperationException("On Android <4.0: binding to Wi-Fi or setting routes over Wi-Fi is not supported");
        }

        this.socket = socket;
        this.networkMgr = networkMgr;
        // Every helper makes its own lock from the manager's maintainer, so each socket's acquire
        // and release are paired on its own lock.
        this.hiPriLock = networkMgr.getHiPriMaintainer().createHiPriLock();
        this.interfaceType = interfaceType;
        this.bindMode = bindMode;
    }

    /**
     * Returns the interface type this socket will bind to.
     * @return The interface type.
     */
    public InterfaceType getInterfaceType() {
        return interfaceType;
    }

    /**
     * Linger time (in milliseconds) used for hipri. Zero means no linger time is used.
     */
    private long hiPriLingerTime = 5000;

    /**
     * Returns the number of milliseconds HiPri should be held for after releasing hipri.
     *
     * This time only applies to {@link InterfaceType#Mobile}. For other interfaces, it's always zero.
     *
     * @return The hipri linger time (above).
     */
    public long getHiPriLingerTime() {
        // Non-Mobile interfaces report 0 even though the stored default is still 5000.
        return interfaceType != InterfaceType.Mobile ? 0 : hiPriLingerTime;
    }

    /**
     * Sets the number of milliseconds HiPri should be held for after releasing hipri.
     *
     * This time only applies to {@link InterfaceType#Mobile}.
     * Attempts to set it for any other interfaces type will be ignored, without throwing an error.
     *
     * @param hiPriLingerTime The number of milliseconds HiPri will be held for once released.
     * Use zero for no linger time.
     * @throws IllegalArgumentException If hiPriLingerTime is negative.
     */
    public void setHiPriLingerTime(long hiPriLingerTime) {
        if (interfaceType == InterfaceType.Mobile) {
            if (hiPriLingerTime < 0) {
                throw new IllegalArgumentException("HiPri linger time cannot be negative");
            }

            this.hiPriLingerTime = hiPriLingerTime;
        }
    }

    /**
     * Acquires hipri if needed and does whatever else is needed for this socket
     *
     * It should be called by whoever uses this helper
     */
    public synchronized void acquire() {
        if (interfaceType == InterfaceType.Mobile) {
            hiPriLock.acquire();
        }
    }

    /**
     * Releases hipri if needed
     *
     * It should be called by whoever uses this helper
     */
    public synchronized void release() {
        if (interfaceType == InterfaceType.Mobile) {
            // The lock is held for hiPriLingerTime ms after release; with 0 it has no linger.
            hiPriLock.releaseAfter(hiPriLingerTime);
        }
    }

    /**
     * Acquires hipri if needed and does whatever else is needed to bind the socket to the interfaceType specified
     *
     * It should be called by whoever uses this helper
     *
     * @param remoteAddr address of the remote server
     * @param timeout timeout to fail after, used in Socket mode
     
     * @throws IOException If the socket is closed, or the calling thread was interrupted.
     * @throws UnsupportedOperationException On Android <4.0, if the interfaceType is {@link InterfaceType#WiFi}.
     * @throws NoRouteToHostException On platform <5.0, if the bind mode does not allow setting routes.
     * @throws SocketTimeoutException If the socket could not be bound before timeout.
     */
    public void ensureBound(SocketAddress remoteAddr, int timeout) throws IOException, UnsupportedOperationException, NoRouteToHostException, SocketTimeoutException {
        // This requires a non-null socket, so it cannot be called from the datagram path.
        if (socket.isClosed() == true) {
            throw new IOException("Socket is closed");
        }

        // Zero or a negative timeout means keep retrying until success, close or interrupt.
        boolean useTimeout = timeout > 0;

        InetAddress remoteHost = null;

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // On Android < 4.0 it is not possible to bind to Wi-Fi
            if(interfaceType == InterfaceType.WiFi) {
                throw new UnsupportedOperationException("On Android <4.0: binding to Wi-Fi or setting routes over Wi-Fi is not supported");
            }
        }

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // On Android < 5.0 it is not possible to bind directly to an interface,
            // so the IP is needed to determine the route.
            remoteHost = ((InetSocketAddress)remoteAddr).getAddress();

            if (bindMode != BoundSocketMode.AllowUnsafeSetRoute) {
                throw new NoRouteToHostException("On Android <5.0: " + bindMode + " bind mode does not " +
                        "allow setting routes; cannot route " + remoteHost + " to " + interfaceType + " interface");
            }
        }

        // need to acquire hipri before binding
        acquire();

        // Hipri is already held here, so every path that exits with an exception must release it
        // first.
        while (!networkMgr.bindSocketOrSetRoute(socket, interfaceType, remoteHost)) {
            if (socket.isClosed()) {
                // socket got closed, fail immediately
                release();
                throw new IOException("Socket is closed");
            }

            try {
                Thread.sleep(BIND_SOCKET_RETRY_INTERVAL);
            } catch (InterruptedException e) {
                release();
                throw new IOException(e.getMessage());
            }

            if (useTimeout) {
                // Each retry subtracts 500 ms without counting the time the bind attempt itself
                // took. For example, a 1200 ms timeout gives up after the third sleep, when the
                // remainder goes 700, 200, -300.
                timeout -= BIND_SOCKET_RETRY_INTERVAL;

                if (timeout <= 0) {
                    // release the hipri acquired above
                    release();
                    throw new SocketTimeoutException("Failed to bind socket to " + interfaceType + " interface before timeout");
                }
            }
        }
    }
}
