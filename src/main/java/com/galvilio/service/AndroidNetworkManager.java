package com.galvilio.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.galvilio.service.hipri.HiPriMaintainer;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.socket.SocketUtils;
import com.galvilio.utilities.FileUtils;
import com.galvilio.utilities.NetworkInfoHelper;
import com.galvilio.utilities.logger.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.List;

public class AndroidNetworkManager
{
    private static final String TAG = AndroidNetworkManager.class.getName();

    private static final long REQUEST_ROUTE_RETRY_DELAY = 500;
    private final ConnectivityManager osConMgr;
    private final HiPriMaintainer hiPriMaintainer;

    public AndroidNetworkManager (Context ctx){
        osConMgr = (ConnectivityManager)
                ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        hiPriMaintainer = new HiPriMaintainer(ctx);
    }

    /**
     * Turns an IPv4 string representation ("11.22.33.44") into a 32-bit integer value,
     * with the first octet in the lowest byte (same layout as inetAddressToInt).
     * @param ipAddr IPv4 address as a string
     * @return IPv4 address as an integer
     * @throws ParseException If the input string does not represent a valid IPv4 address
     */
    private static int ipAddressToInt (String ipAddr) throws ParseException
    {
        // A trailing dot is dropped by split, so "1.2.3." yields three parts and is rejected,
        // while "1.2.3.4." yields four and passes.
        String addrParts[] = ipAddr.split("\\.");
        if (addrParts.length != 4)
            throw new ParseException("IPv4 string does not have 4 components", 0);

        try {
            return ((Integer.parseInt(addrParts[3]) & 0xFF) << 24
                    | (Integer.parseInt(addrParts[2]) & 0xFF) << 16
                    | (Integer.parseInt(addrParts[1]) & 0xFF) << 8
                    | (Integer.parseInt(addrParts[0]) & 0xFF));
        } catch (NumberFormatException e) {
            throw new ParseException("IPv4 string has invalid numeric values", 0);
        }
    }

    /**
     * Turns an IPv4 address (InetAddress) into a 32-bit integer value.
     * @param inetAddr InetAddress representing IPv4 address
     * @return IPv4 address as an integer
     * @throws IllegalArgumentException If the input address is not IPv4
     */
    private static int inetAddressToInt (InetAddress inetAddr) throws IllegalArgumentException
    {
        // TODO: support IPv6?
        if (!(inetAddr instanceof Inet4Address))
            throw new IllegalArgumentException("InetAddress '" + inetAddr + "' must be instance of Inet4Address");

        byte[] addrBytes = inetAddr.getAddress();
        // getAddress on an Inet4Address returns exactly 4 bytes, in network order, so indexes 0..3
        // are always valid here.
        return ((addrBytes[3] & 0xFF) << 24
                | (addrBytes[2] & 0xFF) << 16
                | (addrBytes[1] & 0xFF) << 8
                | (addrBytes[0] & 0xFF));
    }

    /**
     * Helper function. Calls setRouteToHostButTryHarder(String, InterfaceType, timesToTry) with 20 as timesToTry
     * @param addrStr IPv4 address in the dotted string representation (example: 1.1.1.1)
     * @param ifcType Interface to use
     * @return True if the interface-specific route to host has been set, false otherwise
     * @throws InterruptedException Due to sleep
     * @throws ParseException If the input string does not represent a valid IPv4 address
     */
    public boolean setRouteToHostButTryHarder (String addrStr, InterfaceType ifcType) throws InterruptedException, ParseException
    {
        return doSetRouteToHostButTryHarder(ipAddressToInt(addrStr), addrStr, ifcType, 20);
    }

    /**
     * Tries to set the interface-specific route to destination. It tries several times (timesToTry)
     * to wait several moments and retry if it fails.
     * See setRouteToHost method description for goals and interface to use.
     * @param addrStr IPv4 address in the dotted string representation (example: 1.1.1.1)
     * @param ifcType Interface to use
     * @param timesToTry How many attempts to make (with delays between them)
     * @return True if the interface-specific route to host has been set, false otherwise
     * @throws InterruptedException Due to sleep
     * @throws ParseException If the input string does not represent a valid IPv4 address
     */
    public boolean setRouteToHostButTryHarder (String addrStr, InterfaceType ifcType, int timesToTry) throws InterruptedException, ParseException
    {
        return doSetRouteToHostButTryHarder(ipAddressToInt(addrStr), addrStr, ifcType, timesToTry);
    }

    /**
     * Helper function. Calls setRouteToHostButTryHarder(InetAddress, InterfaceType, timesToTry) with 20 as timesToTry
     * @param addr IPv4 address
     * @param ifcType Interface to use
     * @return True if the interface-specific route to host has been set, false otherwise
     * @throws InterruptedException Due to sleep
     * @throws IllegalArgumentException If the input address is not IPv4
     */
    public boolean setRouteToHostButTryHarder (InetAddress addr, InterfaceType ifcType) throws InterruptedException, IllegalArgumentException
    {
        return doSetRouteToHostButTryHarder(inetAddressToInt(addr), addr.getHostAddress(), ifcType, 20);
    }

    /**
     * Tries to set the interface-specific route to destination. It tries several times (timesToTry)
     * to wait several moments and retry if it fails.
     * See setRouteToHost method description for goals and interface to use.
     * @param addr IPv4 address
     * @param ifcType Interface to use
     * @param timesToTry How many attempts to make (with delays between them)
     * @return True if the interface-specific route to host has been set, false otherwise
     * @throws InterruptedException Due to sleep
     * @throws IllegalArgumentException If the input address is not IPv4
     */
    public boolean setRouteToHostButTryHarder (InetAddress addr, InterfaceType ifcType, int timesToTry) throws InterruptedException, IllegalArgumentException
    {
        return doSetRouteToHostButTryHarder(inetAddressToInt(addr), addr.getHostAddress(), ifcType, timesToTry);
    }

    /**
     * Tries to set the interface-specific route to destination. It tries several times (timesToTry)
     * to wait several moments and retry if it fails.
     * See setRouteToHost method description for goals and interface to use.
     * @param intAddr IPv4 address as an integer
     * @param strAddr IPv4 address as a string (used for logging)
     * @param ifcType Interface to use
     * @return True if the interface-specific route to host has been set, false otherwise
     * @throws InterruptedException Due to sleep
     */
    private boolean doSetRouteToHostButTryHarder (int intAddr, String strAddr, InterfaceType ifcType, int timesToTry) throws InterruptedException, IllegalArgumentException
    {
        if (ifcType == null)
            throw new IllegalArgumentException("InterfaceType cannot be null");

        // The hex form must match the destination column of /proc/net/route, which uses this same
        // low-byte-first layout in uppercase hex. It is zero padded to 8 digits, as in that
        // column.
        final String hexAddr = String.format("%08X", intAddr);

        // A route already present counts as success without any request; with timesToTry of 0 this
        // check alone decides the result.
        if (hasRouteTo(hexAddr, strAddr))
            return true;

        for (int i = 0; i < timesToTry; i++) {
            // No sleep before the first attempt; between attempts the wait is
            // REQUEST_ROUTE_RETRY_DELAY, so the default of 20 tries can block for about 19 * 500
            // ms = 9.5 s.
            if (i > 0) {
                Thread.sleep(REQUEST_ROUTE_RETRY_DELAY);
            }

            Logger.d(TAG, "Trying to set an interface-specific route; Type: " + ifcType.toString() + "; Address:" + strAddr + "; Try: " + i);

            // The return value of the request is ignored; success is judged only by finding the
            // route afterwards, because a request may report success before the route appears, or
            // the reverse.
            setRouteToHost(intAddr, ifcType);

            if (hasRouteTo(hexAddr, strAddr))
                return true;
        }

        return false;
    }

    private static boolean runProcAndCheckOutput(ProcessBuilder procBuilder, String lineStartsWith)
    {
        BufferedReader r = null;

        try {
            Process proc = procBuilder.start();

            InputStream is = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            r = new BufferedReader(isr);

            String addedLine;

            // The stream is read only until the first match. The process is never waited on or
            // destroyed here, and an IOException is logged and treated as "not found".
            while ((addedLine = r.readLine()) != null) {
                if (addedLine.startsWith(lineStartsWith)) {
                    return true;
                }
            }
        } catch (IOException e) {
            StringBuilder logMsg = new StringBuilder();
            logMsg.append("IOException running command. Error: " + e.getMessage() + "; Command:");

            for (String part : procBuilder.command()) {
                logMsg.append(" ").append(part);
            }

            Logger.e(TAG, logMsg.toString());
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Checks if an interface-specific route to the requested destination is present
     * @param hexAddr IPv4 address as an hexadecimal integer in an uppercase string (used for checking)
     * @param strAddr IPv4 address as a string (used for logging)
     * @return True if such a route has been found, false otherwise
     */
    private boolean hasRouteTo (String hexAddr, String strAddr)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final String fileContents = FileUtils.readFile("/proc/net/route");

            // An empty file, or one with only the header row, leaves the loop without iterations
            // and gives false.
            final String[] rows = fileContents.split("\n");

            // remember the first row is the column titles,
            // (so we start at i = 1)
            for (int i = 1; i < rows.length; i++) {
                final List<String> cols = FileUtils.splitColumns(rows[i]);

                // Rows with fewer than three columns are skipped, so short or blank lines cannot
                // cause an index error.
                if (cols.size() > 2) {
                    // Only the destination column is compared. A matching route on any interface
                    // is accepted, whatever the requested type.
                    if (cols.get(1).compareTo(hexAddr) == 0) {
                        Logger.d(TAG, "Found a route to " + strAddr + " (over iface " + cols.get(0) + "); Assuming we successfully added it!");
                        return true;
                    }

                    // TODO: compare the cols.hex... to the interface's
                    // address.
                }
            }

            return false;
        }

        final String toFind = strAddr + " ";

        // Tables 98 and 99 are searched in turn, and a hit in either counts as success. Error
        // output is merged into the read stream, so a line of error text could match only if it
        // starts with the address.
        ProcessBuilder procBuilder = new ProcessBuilder("ip", "route", "show", "table", "98");
        procBuilder.redirectErrorStream(true);
        if (runProcAndCheckOutput(procBuilder, toFind))
            return true;

        procBuilder = new ProcessBuilder("ip", "route", "show", "table", "99");
        procBuilder.redirectErrorStream(true);
        return runProcAndCheckOutput(procBuilder, toFind);
    }

    /**
     * Helper function. Calls setRouteToHost(int, InterfaceType) after converting the address to an int
     * @param addr Address to set the route to
     * @param ifcType Interface to use
     * @return True if the route has been set, false otherwise
     * @throws IllegalArgumentException If the input address is not IPv4
     */
    public boolean setRouteToHost (InetAddress addr, InterfaceType ifcType)  throws IllegalArgumentException
    {
        return setRouteToHost(inetAddressToInt(addr), ifcType);
    }

    /**
     * Sets the interface-specific route to the given destination. Will use the WiFi (or WiMAX) network
     * for WiFi interface type, or the mobile network ("HiPri" one if it is active) for Mobile type.
     * @param intAddr Address to set the route to as an integer
     * @param ifcType Which interface to use
     * @return True if the route has been set, false otherwise
     * @throws IllegalArgumentException On unsupported/null interface type
     */
    private boolean setRouteToHost (int intAddr, InterfaceType ifcType)  throws IllegalArgumentException
    {
        if (ifcType == null)
            throw new IllegalArgumentException("InterfaceType cannot be null");

        // NullPointerException from the route request is caught and ends as false, not as an
        // exception to the caller.
        switch (ifcType) {
            case WiFi:
                // Fall back to WiMAX if the WiFi route request fails
                try {
                    // WiMAX is tried only when the WiFi request returns false; a
                    // NullPointerException from the WiFi call skips WiMAX as well.
                    boolean result = requestRouteToHost(ConnectivityManager.TYPE_WIFI, intAddr);
                    if (!result)
                        result = requestRouteToHost(ConnectivityManager.TYPE_WIMAX, intAddr);

                    return result;
                } catch (NullPointerException e) {
                    // Treated as an unsuccessful route request
                }

                break;

            case Mobile:
                try {
                    // The HiPri network type is used only while the maintainer reports it active;
                    // otherwise the default mobile type is used.
                    if (hiPriMaintainer != null && hiPriMaintainer.isActive()) {
                        return requestRouteToHost(ConnectivityManager.TYPE_MOBILE_HIPRI, intAddr);
                    } else {
                        return requestRouteToHost(ConnectivityManager.TYPE_MOBILE, intAddr);
                    }
                } catch (NullPointerException e) {
                    // Treated as an unsuccessful route request
                }
                break;

            // Any InterfaceType other than WiFi or Mobile is rejected with an exception rather
            // than returning false.
            default:
                throw new IllegalArgumentException("Unsupported InterfaceType: " + ifcType.toString());
        }

        return false;
    }

    /**
     * Performs the actual call to request_route. This is a wrapper function to be able to properly use request_route
     * on pre-marshmallow devices and post-marshmallow (in which requestRouteToHost has been deprecated).
     * @param netType Network type to use
     * @param hostAddress IPv4 host address as integer
     * @return True if the route has been set, false otherwise
     */
    private boolean requestRouteToHost(int netType, int hostAddress)
    {
        // Before M the platform method takes the int address directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //noinspection deprecation
            return osConMgr.requestRouteToHost(netType, hostAddress);
        }

        // From M onward the public call is not used; the hidden service object and its
        // requestRouteToHostAddress(int, byte[]) are reached by reflection instead. Reflection
        // failures are printed and give false, not an exception.
        try {
            Field mService = ConnectivityManager.class.getDeclaredField("mService");
            mService.setAccessible(true);

            Object connMgrService = mService.get(osConMgr);

            Class<?> connMgrServiceClass = connMgrService.getClass();

            Method mReqRoute = connMgrServiceClass.getDeclaredMethod("requestRouteToHostAddress", int.class, byte[].class);

            InetAddress addr = intToInetAddress(hostAddress);

            // The int is turned back into 4 bytes in network order, undoing the low-byte-first
            // packing used by the callers.
            return (Boolean)mReqRoute.invoke(connMgrService, netType, addr.getAddress());

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Converts an int into a InetAddress object.
     * @param hostAddress int to convert
     * @return The resulting address
     */
    private static InetAddress intToInetAddress(int hostAddress)
    {
        // The lowest byte becomes the first octet; for example, 0x04030201 gives 1.2.3.4.
        byte[] addressBytes = { (byte)(0xff & hostAddress),
                (byte)(0xff & (hostAddress >> 8)),
                (byte)(0xff & (hostAddress >> 16)),
                (byte)(0xff & (hostAddress >> 24)) };

        try {
            // A 4-byte array always yields an Inet4Address, so UnknownHostException cannot occur
            // here.
            return InetAddress.getByAddress(addressBytes);
        } catch (UnknownHostException e) {
            // This only happens if addressBytes is an invalid length,
            // which cannot be the case if hostAddress is an int.
            throw new AssertionError();
        }
    }

    /**
     * @return Internal HipriMaintainer
     */
    public HiPriMaintainer getHiPriMaintainer ()
    {
        return hiPriMaintainer;
    }

    /**
     * Binds the socket to the active interface of the given type.
     * Uses Network.bindSocket.
     * @param socket Socket object to bind
     * @param ifcType Interface type
     * @return True if a matching network interface has been found and the socket has been bound to it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean bindSocket (Socket socket, InterfaceType ifcType)
    {
        if (socket == null) {
            Logger.d(TAG, "Cannot bind null socket to " + ifcType);
            return false;
        }

        // Network.bindSocket needs API 21, which is why the TargetApi annotation is present; older
        // releases return false before touching the Network API.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Logger.d(TAG, "Cannot bind socket on Android API " + Build.VERSION.SDK_INT);
            return false;
        }

        Network[] networks = osConMgr.getAllNetworks();

        if (networks == null) {
            Logger.d(TAG, "Cannot bind socket; getAllNetworks() returned null");
            return false;
        }

        // Networks without info are skipped. The first network of the matching type wins; the loop
        // does not go on to another network of that type.
        for (Network network : networks) {
            NetworkInfo info = NetworkInfoHelper.getNetworkInfo(osConMgr, network);

            if (info == null) {
                continue;
            }

            // Only plain TYPE_MOBILE matches Mobile here; WiMAX and HiPri networks never match,
            // unlike in setRouteToHost.
            boolean matching = (ifcType == InterfaceType.WiFi && info.getType() == ConnectivityManager.TYPE_WIFI) ||
                    (ifcType == InterfaceType.Mobile && info.getType() == ConnectivityManager.TYPE_MOBILE);

            if (matching) {
                try {
                    network.bindSocket(socket);
                    return true;
                } catch (IOException e) {
                    Logger.d(TAG, "Network.bindSocket failed for " + ifcType + ":");
                    e.printStackTrace();
                }

                // A failed bind on the first matching network ends the search with false, even if
                // another network of the same type exists.
                return false;
            }
        }

        Logger.d(TAG, "Cannot bind socket to " + ifcType + "; no matching network found");
        return false;
    }

    /**
     * Binds the socket (represented by its FD) to the active interface of the given type.
     * Reads the network's netId and passes it to the native setNetworkForSocket.
     * @param socketFd Socket FD to bind
     * @param ifcType Interface type
     * @return True if a matching network interface has been found and the socket has been bound to it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean bindSocketFd (int socketFd, InterfaceType ifcType)
    {
        // Negative descriptors are rejected before any lookup; 0 is accepted as a descriptor.
        if (socketFd < 0) {
            Logger.d(TAG, "Cannot bind negative socket FD to " + ifcType);
            return false;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Logger.d(TAG, "Cannot bind socket FD on Android API " + Build.VERSION.SDK_INT);
            return false;
        }

        Network[] networks = osConMgr.getAllNetworks();

        if (networks == null) {
            Logger.d(TAG, "Cannot bind socket FD; getAllNetworks() returned null");
            return false;
        }

        for (Network network : networks) {
            NetworkInfo info = NetworkInfoHelper.getNetworkInfo(osConMgr, network);

            if (info == null) {
                continue;
            }

            boolean matching = (ifcType == InterfaceType.WiFi && info.getType() == ConnectivityManager.TYPE_WIFI) ||
                    (ifcType == InterfaceType.Mobile && info.getType() == ConnectivityManager.TYPE_MOBILE);

            if (matching) {
                try {
                    // netId is a hidden field of Network read by reflection. Any failure,
                    // including the field being absent, is caught below and gives false.
                    Field netIdField = network.getClass().getDeclaredField("netId");
                    netIdField.setAccessible(true);

                    int netId = (int)netIdField.get(network);

                    // A nonzero return is taken as an errno from the native call and means the
                    // bind failed.
                    int errno = SocketUtils.setNetworkForSocket(netId, socketFd);
                    if (errno != 0) {
                        Logger.d(TAG, "setNetworkForSocket failed for " + ifcType + "; errno=" + errno);
                        return false;
                    }
                    return true;
                } catch (Exception e) {
                    Logger.d(TAG, "Bind socket FD failed for " + ifcType + ":");
                    e.printStackTrace();
                }

                return false;
            }
        }

        Logger.d(TAG, "Cannot bind socket FD to " + ifcType + "; no matching network found");
        return false;
    }

    /**
     * If we're on Lollipop or newer tries to bind the socket to the given interface.
     * On pre-Lollipop, tries to set an interface-specific route to the given interface
     * and the given destination in the hope it will be used by the socket automatically.
     * @param socket Socket object
     * @param ifcType Interface to use
     * @param remoteHost Remote host to set the interface-specific route to
     * @return True if the socket has been bound or the interface-specific route to host has been set, false otherwise
     */
    public boolean bindSocketOrSetRoute (Socket socket, InterfaceType ifcType, InetAddress remoteHost)
    {
        boolean result = false;

        // Before Lollipop there is no way to bind the socket, so one attempt is made to add a host
        // route instead, with no retry sleeps. Without remoteHost nothing is tried and the result
        // is false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (remoteHost != null) {
                    // A non-IPv4 remoteHost makes inetAddressToInt throw an
                    // IllegalArgumentException, which is not caught here.
                    result = setRouteToHostButTryHarder(remoteHost, ifcType, 1);
                }
            } catch (InterruptedException e) {
                // An interrupt is turned into false; the thread's interrupt flag is not restored.
                result = false;
            }
        } else {
            // On Lollipop and later, remoteHost is ignored and only the socket binding decides the
            // result.
            result = bindSocket(socket, ifcType);
        }

        return result;
    }
}
