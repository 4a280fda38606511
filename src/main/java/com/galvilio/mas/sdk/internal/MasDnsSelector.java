/*
 * Picks a MAS server through DNS on a background thread and passes the resulting Wi-Fi and mobile
 * connection lists to the base selector through setConnMethods. startSelectNextServer first marks
 * the previously chosen server as failed. It then starts a LookupThread, which reads DNS server
 * addresses from Android system properties and resolves an SRV record for the configured name,
 * falling back to the bare name with the default port. The thread picks one target by priority and
 * weight, resolves its IPv4 and IPv6 addresses, and splits them between the two interfaces.
 * lookupThread, currentServer and failedServers are guarded by the selector's monitor, and a
 * thread's result is discarded once stop has dropped it.
 */
package com.galvilio.mas.sdk.internal;

import com.galvilio.mas.sdk.config.MasConfig;
import com.galvilio.protocol.auto.TransportProtocol;
import com.galvilio.protocol.auto.mas.ConnectionMethod;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.utilities.InetAddressComparator;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.logger.Logger;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MasDnsSelector extends MasSelector
{
    private static final String TAG = MasDnsSelector.class.getName();
    /**
     * Used only to choose among SRV records that share the best priority, either uniformly or by
     * weight.
     */
    private final Random rng = new Random();
    /**
     * Non-null means a lookup is running. lookupDone compares it with the finishing thread, so
     * results from a thread that stop has dropped are ignored.
     */
    private LookupThread lookupThread = null;
    /**
     * Target chosen by the last successful lookup. It is null after a failed lookup, so a failure
     * right after another failure records nothing new in failedServers.
     */
    private NamePort currentServer = null;
    /**
     * Maps each target to the time it was marked failed, in milliseconds since the epoch.
     * NamePort's equals and hashCode make keys match on name plus port.
     */
    private final Map<NamePort, Long> failedServers = new HashMap<>();
    /**
     * Remembers which interface each resolved address was given to, so the same address lands on
     * the same interface in later lookups.
     */
    private Map<InetAddress, InterfaceType> stickyIps = new HashMap<>();
    private final MasConfig config;

    public MasDnsSelector(
            MasSelectorCallback cb, ServiceWorker wrkr, MasConfig config
    ) {
        super(cb, wrkr);
        // The config is validated first; a null or empty server name is then rejected with
        // InvalidParameterException.
        config.validate();
        if (config.masServerName == null || config.masServerName.isEmpty()) {
            throw new InvalidParameterException("Missing MAS server name");
        }
        this.config = config;
    }

    @Override
    public synchronized void startSelectNextServer()
    {
        // A second call while a lookup runs does nothing, so only one thread exists and the
        // current server is not marked failed twice.
        if (isInProgress()) {
            return;
        }
        Logger.d(TAG, "Starting DNS selection: " + config.masServerName);
        if (currentServer != null) {
            Logger.d(
                    TAG,
                    "Marking server FAILED: " + currentServer.name + ":" +
                            currentServer.port
            );
            // isServerUsable compares this timestamp with masServerFailDuration to decide when the
            // server may be chosen again.
            failedServers.put(currentServer, System.currentTimeMillis());
            currentServer = null;
        }
        lookupThread = new LookupThread();
        lookupThread.start();
    }

    @Override
    public synchronized void stop()
    {
        if (isInProgress()) {
            Logger.d(TAG, "Stopping");
            // Only the reference is dropped; the thread keeps running, but lookupDone will find it
            // no longer current and will discard its result without calling setConnMethods.
            lookupThread = null;
        }
    }

    @Override
    public synchronized boolean isInProgress()
    {
        return lookupThread != null;
    }

    private static final String[] ANDROID_DNS_PROPERTY_KEYS = {
            "net.dns1",
            "net.dns2",
            "net.dns3",
            "net.dns4"
    };

    private class LookupThread extends Thread
    {
        @Override
        public void run()
        {
            List<VTunSocketApi.SockAddrData> dnsServers = new ArrayList<>();
            // Android stores DNS server(s) as system property, fetch it there
            try {
                // If the class or its get(String) method cannot be found, the outer catch ends the
                // lookup as failed.
                Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method method = systemPropertiesClass.getMethod("get", String.class);

                for (String name: ANDROID_DNS_PROPERTY_KEYS) {
                    try {
                        // get is static, hence the null receiver. Empty values are skipped, and
                        // each value is parsed by getByName and used with port 53.
                        String value = (String) method.invoke(null, name);
                        if (value != null && !"".equals(value)) {
                            VTunSocketApi.SockAddrData dnsAddr = new VTunSocketApi.SockAddrData();
                            dnsAddr.port = 53;
                            dnsAddr.addr = InetAddress.getByName(value).getAddress();
                            dnsServers.add(dnsAddr);
                        }
                    } catch (final Exception e) {
                        // Skip properties that can't be read or resolved
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                lookupFailed("Exception getting DNS server addresses: " + e.getMessage());
                return;
            }

            if (dnsServers.isEmpty()) {
                lookupFailed("Failed to get any DNS server addresses");
                return;
            }

            // When this returns null, findBestNamePort has normally already called lookupFailed,
            // so only a warning is logged here.
            final NamePort serverToLookup = findBestNamePort(dnsServers);
            if (serverToLookup == null) {
                Logger.w(TAG, "No servers available to look up");
                return;
            }

            List<InetAddress> addrs4, addrs6;

            try {
                // If either family's query fails, the RuntimeException ends the whole selection,
                // even when the other family would have succeeded.
                addrs4 = dnsLookup(serverToLookup.name, 2, dnsServers);
                addrs6 = dnsLookup(serverToLookup.name, 10, dnsServers);
            }
            catch (RuntimeException e) {
                lookupFailed(e.getMessage());
                return;
            }

            // A family with exactly one address is dropped, while zero stays empty and two or more
            // are kept. For example, one IPv4 and three IPv6 addresses leave only the IPv6 ones.
            if (addrs4.size() > 0 && addrs4.size() < 2) {
                Logger.e(TAG, "Not enough IPv4 addresses, not using IPv4");
                addrs4.clear();
            }

            if (addrs6.size() > 0 && addrs6.size() < 2) {
                Logger.e(TAG, "Not enough IPv6 addresses, not using IPv6");
                addrs6.clear();
            }

            if (addrs4.isEmpty() && addrs6.isEmpty()) {
                lookupFailed(
                        "No records found, not enough records found, or lookup failed for: "
                                + config.masServerName);
                return;
            }

            // Put the addresses in predictable order
            // (not that it really matters at this point because we use stickiness)
            Collections.sort(addrs4, new InetAddressComparator());
            Collections.sort(addrs6, new InetAddressComparator());

            List<ConnectionMethod> wifiConnections = new ArrayList<>();
            List<ConnectionMethod> mobileConnections = new ArrayList<>();
            List<ConnectionMethod> wifiConnections4 = new ArrayList<>();
            List<ConnectionMethod> mobileConnections4 = new ArrayList<>();
            List<ConnectionMethod> wifiConnections6 = new ArrayList<>();
            List<ConnectionMethod> mobileConnections6 = new ArrayList<>();

            // Each family is balanced separately and then concatenated with IPv4 first. For
            // example, two new IPv4 and two new IPv6 addresses give each interface one address of
            // each family.
            addMethodsToList(addrs4, serverToLookup.port, wifiConnections4, mobileConnections4);
            addMethodsToList(addrs6, serverToLookup.port, wifiConnections6, mobileConnections6);

            wifiConnections.addAll(wifiConnections4);
            wifiConnections.addAll(wifiConnections6);
            mobileConnections.addAll(mobileConnections4);
            mobileConnections.addAll(mobileConnections6);

            // Both interfaces need at least one address. Sticky assignments from earlier lookups
            // can still put every address on one side and end here.
            if (wifiConnections.isEmpty()) {
                lookupFailed("No addresses to connect over Wi-Fi");
                return;
            }

            if (mobileConnections.isEmpty()) {
                lookupFailed("No addresses to connect over mobile");
                return;
            }

            lookupDone(serverToLookup, wifiConnections, mobileConnections, "MAS server selected");
        }

        private ConnectionMethod genConnectionMethod(InetAddress addr, int port)
        {
            ConnectionMethod conn = new ConnectionMethod();
            conn.setAddress(addr);
            // The port is stored as a 16-bit short with the same bit pattern, so 40000 is held as
            // -25536.
            conn.setPort((short) port);
            conn.setProtocol(TransportProtocol.UDP);
            conn.setUnencrypted(config.preferUnencrypted);
            return conn;
        }

        private List<InetAddress> dnsLookup(
                String hostname, int afType, List<VTunSocketApi.SockAddrData> dnsServers
        ) {
            List<DnsAddrRecord> addrRecords = new ArrayList<>();
            // A non-zero return counts as failure, and the results are appended into addrRecords.
            if (VTunSocketApi.nDnsResolveAddrQuery(
                    afType, hostname, dnsServers, 30, addrRecords
            ) != 0) {
                throw new RuntimeException(
                        "DNS lookup failed for: " + hostname + "; Type: " + afType);
            }

            List<InetAddress> ret = new ArrayList<>(addrRecords.size());

            for (DnsAddrRecord r : addrRecords) {
                // Removes duplicate addresses while keeping the order in which they were first
                // seen.
                if (!ret.contains(r.address)) {
                    ret.add(r.address);
                }
            }
            return ret;
        }

        private void lookupFailed(final String logMessage)
        {
            lookupDone(null, null, null, logMessage);
        }

        private void lookupDone(
                final NamePort namePort,
                final List<ConnectionMethod> wifiConnections,
                final List<ConnectionMethod> mobileConnections,
                final String logMessage
        ) {
            // Locks the outer selector so the staleness check and clearing cannot interleave with
            // stop or startSelectNextServer.
            synchronized (MasDnsSelector.this) {
                if (lookupThread != this) {
                    return;
                }

                lookupThread = null;

                if (logMessage != null) {
                    Logger.d(TAG, logMessage);
                }

                // After a failure currentServer stays null, so the next startSelectNextServer has
                // nothing to mark as failed.
                if (namePort != null && namePort.name != null) {
                    currentServer = new NamePort(namePort.name, namePort.port);
                } else {
                    currentServer = null;
                }

                // On failure both lists are passed as null.
                setConnMethods(wifiConnections, mobileConnections);
            }
        }

        private void addMethodsToList(
                final List<InetAddress> addrs,
                final int port,
                List<ConnectionMethod> wifiConnections,
                List<ConnectionMethod> mobileConnections
        ) {
            ConnectionMethod connMethod;
            // The working copy is what gets shrunk by remove, so the caller's list is left
            // unchanged.
            List<InetAddress> xaddrs = new ArrayList<>(addrs);
            InterfaceType ifType;
            InetAddress addr;

            // The index advances only when nothing was removed, because remove shifts the next
            // element into position i.
            for (int i = 0; i < xaddrs.size(); ) {
                addr = xaddrs.get(i);
                ifType = stickyIps.get(addr);

                if (ifType == InterfaceType.WiFi) {
                    wifiConnections.add(genConnectionMethod(addr, port));
                    xaddrs.remove(i);
                } else if (ifType == InterfaceType.Mobile) {
                    mobileConnections.add(genConnectionMethod(addr, port));
                    xaddrs.remove(i);
                } else {
                    i++;
                }
            }

            for (InetAddress addr2 : xaddrs) {
                connMethod = genConnectionMethod(addr2, port);
                // Sticky addresses are counted first, and ties go to Wi-Fi. For example, three new
                // addresses with both lists empty go to Wi-Fi, mobile, then Wi-Fi.
                if (wifiConnections.size() <= mobileConnections.size()) {
                    // Add to the smallest list:
                    stickyIps.put(connMethod.getAddress(), InterfaceType.WiFi);
                    wifiConnections.add(connMethod);
                } else {
                    stickyIps.put(connMethod.getAddress(), InterfaceType.Mobile);
                    mobileConnections.add(connMethod);
                }
            }
        }

        // Returns null if lookupFailed() has been called
        private NamePort findBestNamePort(List<VTunSocketApi.SockAddrData> dnsServers)
        {
            List<DnsSrvRecord> records = new ArrayList<>();
            // The query name is the configured server name with the _mas._udp. prefix.
            int error = VTunSocketApi.nDnsResolveSrvQuery(
                    "_mas._udp." + config.masServerName,
                    dnsServers, 30, records
            );

            if (error != 0) {
                lookupFailed("Error looking up SRV: " + config.masServerName);
                return null;
            }

            // The fallback target skips the isServerUsable check, so it is returned even if it was
            // marked failed.
            if (records.isEmpty()) {
                Logger.d(TAG,
                        "No SRV records found. Trying A/AAAA for: " +
                                config.masServerName);
                return new NamePort(config.masServerName, config.masDefaultPortNumber);
            }

            List<DnsSrvRecord> bestSrvs = new ArrayList<>();
            int weightTotal = 0;

            for (final DnsSrvRecord r : records) {
                // A "." target fails the lookup only when it is the sole record; otherwise that
                // record is just skipped.
                if (".".equals(r.target)) {
                    if (records.size() == 1) {
                        lookupFailed("SRV returned '.' - service not available for: " +
                                config.masServerName);
                        return null;
                    }

                    Logger.d(TAG,
                            "Skipping SRV target '.' for: " +
                                    config.masServerName);
                    continue;
                }

                NamePort target = new NamePort(r.target, r.port);
                if (!isServerUsable(target)) {
                    Logger.d(
                            TAG,
                            "Skipping failed server: " + target.name + ":" +
                                    target.port
                    );
                    continue;
                }

                // Keeps only the lowest priority value seen. A lower value replaces the list and
                // restarts the weight total, a higher one is ignored, and an equal one is
                // appended.
                if (!bestSrvs.isEmpty() && bestSrvs.get(0)
                        .priority != r.priority) {
                    if (bestSrvs.get(0)
                            .priority > r.priority) {
                        bestSrvs.clear();
                        bestSrvs.add(r);
                        weightTotal = r.weight;
                    }
                } else {
                    bestSrvs.add(r);
                    weightTotal += r.weight;
                }
            }

            DnsSrvRecord bestSrv = null;

            if (bestSrvs.isEmpty()) {
                lookupFailed("All MAS servers have failed");
                return null;
            }

            if (bestSrvs.size() == 1) {
                bestSrv = bestSrvs.get(0);
            }
            else {
                // When every weight is zero, all candidates are equally likely.
                if (weightTotal == 0) {
                    bestSrv = bestSrvs.get(rng.nextInt(bestSrvs.size()));
                }
                else {
                    // rand runs from 1 to weightTotal, and weights are subtracted until it drops
                    // below 1. With weights 10 and 30, values 1–10 pick the first (a 10/40 chance)
                    // and 11–40 pick the second. A zero-weight record in a mix with non-zero
                    // weights is never picked.
                    int rand = rng.nextInt(weightTotal) + 1;

                    for (DnsSrvRecord srv : bestSrvs) {
                        rand -= srv.weight;
                        if (rand < 1) {
                            bestSrv = srv;
                            break;
                        }
                    }
                }
            }

            Logger.d(TAG,
                    "Best target to lookup A/AAAA from SRV: " +
                            bestSrv.target+":" +
                         bestSrv.port);
            return new NamePort(bestSrv.target, bestSrv.port);
        }
    }

    /**
     * Synchronized because it runs on the lookup thread but reads and changes failedServers, which
     * startSelectNextServer also writes.
     */
    private synchronized boolean isServerUsable(final NamePort target)
    {
        Long failTime = failedServers.get(target);
        if (failTime != null) {
            // The duration is in seconds. A server failed at time t with a duration of 60 stays
            // unusable through t+60000 ms, and its entry is removed on the first check after that.
            if (failTime + config.masServerFailDuration * 1000
                    >= System.currentTimeMillis()) {
                return false;
            }

            Logger.d(TAG,
                    "Failed server is now usable: " + target.name + ":" +
                            target.port);
            failedServers.remove(target);
        }
        return true;
    }

    /**
     * Target host name and port, used as the failedServers key and as currentServer.
     */
    private class NamePort
    {
        public final String name;
        public final int port;

        public NamePort(String name, int port)
        {
            this.name = name;
            this.port = port;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            NamePort namePort = (NamePort) o;
            // Assumes name is non-null, since both equals and hashCode call methods on it.
            return port == namePort.port && name.equals(namePort.name);
        }

        @Override
        public int hashCode()
        {
            int result = name.hashCode();
            result = 31 * result + port;
            return result;
        }
    }
}
