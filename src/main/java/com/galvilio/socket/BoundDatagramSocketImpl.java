package com.galvilio.socket;

import android.os.Build;

import com.galvilio.service.AndroidNetworkManager;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.socket.factory.PlainDatagramSocketImplFactory;

import java.io.FileDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocketImpl;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.NoRouteToHostException;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/** wrapper around DatagramSocketImpl through which udp traffic is routed over specified interface*/
public class BoundDatagramSocketImpl extends DatagramSocketImpl {

    /** the DatagramSocketImpl to/from which calls are routed to */
    private final DatagramSocketImpl dgramSocketImpl = PlainDatagramSocketImplFactory.INSTANCE.createDatagramSocketImpl();

    /** Android Network Manager */
    private final AndroidNetworkManager networkMgr;

    /** interface type to send/receive UDP traffic over */
    private final InterfaceType interfaceType;

    /** Object responsible for acquire/release of hipri for bound socket */
    private final SocketHiPriHelper hiPriHelper;

    /** bind mode which dictates which platforms this socket will work on */
    private final BoundSocketMode bindMode;

    /** filed descriptor of the socket */
    private int socketFd;

    /**
     * @param networkMgr The AndroidNetworkManager instance.
     * @param interfaceType The type of interface this socket should type to force network traffic over.
     * @param bindMode The mode to use to bind a socket.
     */
    public BoundDatagramSocketImpl(AndroidNetworkManager networkMgr, InterfaceType interfaceType, BoundSocketMode bindMode) {
        this.networkMgr = networkMgr;
        this.interfaceType = interfaceType;
        // The helper gets no Socket here, so ensureBound(), which checks socket.isClosed(), must
        // never be called from this class; only acquire() and release() are used.
        this.hiPriHelper = new SocketHiPriHelper(null, networkMgr, interfaceType, bindMode);
        this.bindMode = bindMode;

        // Runs before create(), so the inner impl has no descriptor yet and this call takes the
        // release branch.
        updateFdAndLocalPort();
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
     *
     * Use zero for no linger time.
     *
     * @throws IllegalArgumentException If hiPriLingerTime is negative.
     */
    public void setHiPriLingerTime(long hiPriLingerTime) {
        hiPriHelper.setHiPriLingerTime(hiPriLingerTime);
    }

    /** updates fd and localport variable of this socket impl */
    private void updateFdAndLocalPort() {
        // Both inherited fields are copied from the inner impl so that superclass code sees the
        // real descriptor and port.
        fd = getFileDescriptor();
        localPort = getLocalPort();
        socketFd = SocketUtils.getFileDescriptor(fd);
        // A negative value means there is no open socket, for example before create() or after
        // close(); hipri is then released instead of acquired.
        if (socketFd < 0) {
            // this is an error but ignore it for now
            hiPriHelper.release();
        } else {
            // Each call with a valid descriptor acquires again; release() is only reached once the
            // descriptor becomes invalid.
            hiPriHelper.acquire();
        }
    }

    @Override
    protected void bind(int port, InetAddress addr) throws SocketException {
        // on Android >= 5.0 bind the socket fd to the interface, then bind to the wildcard address
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The descriptor is tied to the interface before the address bind, so a failure stops
            // the bind before the port is taken.
            if (!networkMgr.bindSocketFd(socketFd, interfaceType)) {
                throw new NoRouteToHostException("Cannot bind socket to " + interfaceType + " interface");
            }
            try {
                // Any caller-supplied local address is replaced by the wildcard, because the
                // interface is now chosen by the descriptor binding.
                addr = InetAddress.getByAddress(new byte[]{0, 0, 0, 0});
            } catch (UnknownHostException e) {
                e.printStackTrace();
                throw new SocketException("Failed to create 0.0.0.0 address: " + e.toString());
            }
        }
        invokeProtectedMethod("bind", int.class, InetAddress.class, port, addr);
    }

    @Override
    protected void connect(InetAddress inetAddr, int port) throws SocketException {
        // Routes are set only on older platforms and only when the mode allows it; otherwise
        // connect goes straight to the inner impl without any route.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && bindMode == BoundSocketMode.AllowUnsafeSetRoute) {
            // on Android < 5.0 try to manually set route to server before connect
            try {
                // The final argument is passed through unchanged to the network manager.
                if (!networkMgr.setRouteToHostButTryHarder(inetAddr, interfaceType, 1)) {
                    throw new NoRouteToHostException("No route to connect socket to " + inetAddr + " over " + interfaceType + " interface");
                }
            } catch (InterruptedException e) {
                throw new SocketException("Cannot set route to " + inetAddr + " over " + interfaceType + " interface");
            }
        }
        invokeProtectedMethod("connect", InetAddress.class, int.class, inetAddr, port);
    }

    @Override
    protected void disconnect() {
        // Failures are swallowed because disconnect() cannot throw a checked exception.
        try { invokeProtectedMethod("disconnect"); } catch (Exception e) {}
    }

    @Override
    protected void send(DatagramPacket pack) throws SocketException {
        invokeProtectedMethod("send", DatagramPacket.class, pack);
    }

    @Override
    protected FileDescriptor getFileDescriptor() {
        FileDescriptor descriptor = null;
        // Returns null when the reflective call fails, which makes updateFdAndLocalPort() take the
        // release branch.
        try { descriptor = (FileDescriptor) invokeProtectedMethod("getFileDescriptor"); } catch (Exception e) {}
        return descriptor;
    }

    @Override
    protected int getLocalPort() {
        // -1 is returned when the inner impl cannot report a port.
        int port = -1;
        try { port = (int) invokeProtectedMethod("getLocalPort"); } catch (Exception e) {}
        return port;
    }

    @Override
    protected void close() {
        try { invokeProtectedMethod("close"); } catch (Exception e) {}
        // Refreshing after close sees the invalid descriptor, which is what triggers the hipri
        // release.
        updateFdAndLocalPort();
    }

    @Override
    protected void create() throws SocketException {
        invokeProtectedMethod("create");
        updateFdAndLocalPort();
    }

    @Override
    protected byte getTTL() throws SocketException {
        return (byte)invokeProtectedMethod("getTTL");
    }

    @Override
    protected int getTimeToLive() throws SocketException {
        return (int)invokeProtectedMethod("getTimeToLive");
    }

    @Override
    protected void join(InetAddress addr) throws SocketException {
        invokeProtectedMethod("join", InetAddress.class, addr);
    }

    @Override
    protected void joinGroup(SocketAddress addr, NetworkInterface netInterface) throws SocketException {
        invokeProtectedMethod("joinGroup", SocketAddress.class, NetworkInterface.class, addr, netInterface);
    }

    @Override
    protected void leave(InetAddress addr) throws SocketException {
        invokeProtectedMethod("leave", InetAddress.class, addr);
    }

    @Override
    protected void leaveGroup(SocketAddress addr, NetworkInterface netInterface) throws SocketException {
        invokeProtectedMethod("leaveGroup", SocketAddress.class, NetworkInterface.class, addr, netInterface);
    }

    @Override
    protected int peek(InetAddress sender) throws SocketException {
        return (int)invokeProtectedMethod("peek", InetAddress.class, sender);
    }

    @Override
    protected void receive(DatagramPacket pack) throws SocketException, SocketTimeoutException {
        try {
            // A timeout from the inner receive reaches the caller as SocketTimeoutException; other
            // errors stay SocketException.
            invokeProtectedMethod("receive", DatagramPacket.class, pack);
        } catch (SocketException e) {
            if (e.getCause() instanceof SocketTimeoutException) {
                throw (SocketTimeoutException) e.getCause();
            }
            throw e;
        }
    }

    @Override
    protected void setTimeToLive(int ttl) throws SocketException {
        invokeProtectedMethod("setTimeToLive", int.class, ttl);
    }

    @Override
    protected void setTTL(byte ttl) throws SocketException {
        invokeProtectedMethod("setTTL", byte.class, ttl);
    }

    @Override
    protected int peekData(DatagramPacket pack) throws SocketException {
        return (int)invokeProtectedMethod("peekData", DatagramPacket.class, pack);
    }

    @Override
    public Object getOption(int optID) throws SocketException {
        // Options are public on DatagramSocketImpl, so they are called directly with no
        // reflection.
        return dgramSocketImpl.getOption(optID);
    }

    @Override
    public void setOption(int optID, Object val) throws SocketException {
        dgramSocketImpl.setOption(optID, val);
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
     * The inner impl's methods are protected and live in another package, so they are reached by
     * reflection on DatagramSocketImpl. Every reflection failure becomes a SocketException; the
     * original exception is kept as its cause only for single-argument calls.
     */
    private Object invokeProtectedMethod(String methodName) throws SocketException {
        Object retObj = null;
        try {
            Method method = DatagramSocketImpl.class.getDeclaredMethod(methodName);
            method.setAccessible(true);
            retObj = method.invoke(dgramSocketImpl);
        } catch (NoSuchMethodException e) {
            throw new SocketException(e.getMessage());
        } catch (InvocationTargetException e) {
            throw new SocketException(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new SocketException(e.getMessage());
        }
        return retObj;
    }

    /**
     * The parameter type is given explicitly because primitive types such as int.class cannot be
     * taken from a boxed argument.
     */
    private <T> Object invokeProtectedMethod(String methodName, Class argClass, T arg) throws SocketException {
        Object retObj = null;
        try {
            Method method = DatagramSocketImpl.class.getDeclaredMethod(methodName, argClass);
            method.setAccessible(true);
            retObj = method.invoke(dgramSocketImpl, arg);
        } catch (NoSuchMethodException e) {
            throw new SocketException(e.getMessage());
        } catch (InvocationTargetException e) {
            throw (SocketException) new SocketException(e.getMessage()).initCause(e.getCause());
        } catch (IllegalAccessException e) {
            throw new SocketException(e.getMessage());
        }
        return retObj;
    }

    private <T, V> Object invokeProtectedMethod(String methodName, Class firstArgClass, Class secondArgClass, T firstArg, V secondArg) throws SocketException {
        Object retObj = null;
        try {
            Method method = DatagramSocketImpl.class.getDeclaredMethod(methodName, firstArgClass, secondArgClass);
            method.setAccessible(true);
            retObj = method.invoke(dgramSocketImpl, firstArg, secondArg);
        } catch (NoSuchMethodException e) {
            throw new SocketException(e.getMessage());
        } catch (InvocationTargetException e) {
            throw new SocketException(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new SocketException(e.getMessage());
        }
        return retObj;
    }
}
