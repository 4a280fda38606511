/*
 * Keeps a map from interface type to a set of IPv4 host addresses and asks AndroidNetworkManager
 * to route each address over its type. configureRoute and removeRoute edit only the map;
 * addRoutesToSystem applies the set for one type to the system on demand. An address can belong to
 * just one type at a time. start adds a permission check before the inherited interface-state
 * monitoring begins.
 */
package com.galvilio.mas.sdk.internal;

import android.content.Context;
import android.os.Build;

import com.galvilio.mas.sdk.MasServicePermissionsHandler;
import com.galvilio.service.AndroidNetworkManager;
import com.galvilio.service.InterfaceStateMonitor;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.logger.Logger;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The purpose of this class is to add routes to the system for specific host addresses
 * over specific interface types.
 */
public class InterfaceRouteManager extends InterfaceStateMonitor {
    private final static String TAG = InterfaceRouteManager.class.getName();

    // Route that could be added to the system
    private Map<InterfaceType, HashSet<InetAddress>> routesOverIfaceType = new HashMap<>();
    private final AndroidNetworkManager androidNetworkManager;

    public InterfaceRouteManager(Context appContext, ServiceWorker worker, AndroidNetworkManager androidNetworkManager) {
        super(appContext, worker);
        this.androidNetworkManager = androidNetworkManager;
    }

    /**
     * Does nothing for WiFi below API 14 or when the type has no addresses. Each address is tried
     * on its own; an invalid address or an interrupt counts as a failure, is logged, and the loop
     * goes on to the next address.
     */
    public void addRoutesToSystem(InterfaceType type) {
        // Routes over WiFi are not added before Android 4.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && type == InterfaceType.WiFi) {
            return;
        }

        HashSet<InetAddress> curAddrs = routesOverIfaceType.get(type);

        if (curAddrs == null || curAddrs.isEmpty()) {
            Logger.d(TAG, "No routes over interface: " + type.toString());
            return;
        }

        // Iterate over a copy of the configured addresses
        List<InetAddress> addrs = new ArrayList<>(curAddrs);

        for (InetAddress addr : addrs) {
            boolean routeAdded = false;
            try {
                // A false return and a caught exception are handled alike: both leave routeAdded
                // false.
                routeAdded = androidNetworkManager.setRouteToHostButTryHarder(addr, type, 1);
            }
            catch(InvalidParameterException e) {
                Logger.e(TAG, "Invalid IP address: " + addr.toString());
            }
            catch(InterruptedException e) {
                // Treated as a failure to add the route
            }

            if (!routeAdded) {
                Logger.e(TAG, "Unable to set route to address. Type: " + type.toString() + "; Address: " + addr.toString());
                continue;
            }

            Logger.d(TAG, "Route added (or already exists). Type: " + type.toString() + "; Address: " + addr.toString());
        }
    }

    // Override so we can check if we have permission
    @Override
    public void start() {
        // Without the permissions monitoring is never started, and the call returns with only a
        // log line.
        if (!MasServicePermissionsHandler.hasPermissions(context)) {
            Logger.d(TAG, "Don't have permissions, cannot start monitoring");
            return;
        }

        super.start();
    }

    /**
     * Anything but IPv4, including null, throws IllegalArgumentException. Configuring an address
     * again under the same type does nothing; configuring it under another type throws, e.g. an
     * address held by WiFi cannot be added for Mobile until it is removed.
     */
    public void configureRoute(InetAddress addr, InterfaceType type) throws IllegalArgumentException {
        // Only accept IPv4 at the moment
        if (!(addr instanceof Inet4Address)) {
            throw new IllegalArgumentException("InetAddress '" + addr + "' must be instance of Inet4Address");
        }

        for (Map.Entry<InterfaceType, HashSet<InetAddress>> entry : routesOverIfaceType.entrySet()) {
            if (entry.getValue().contains(addr)) {
                if (!entry.getKey().equals(type)) {
                    throw new IllegalArgumentException("Route " + addr.toString() + " already exists over interface type: " + entry.getKey().toString());
                }

                return;
            }
        }

        // Creates the set the first time a type is used.
        HashSet<InetAddress> addrs = routesOverIfaceType.get(type);
        if (addrs == null) {
            addrs = new HashSet<>();
            routesOverIfaceType.put(type, addrs);
        }

        addrs.add(addr);
    }

    /**
     * Only edits the map; a route already added to the system is not withdrawn. An unknown type or
     * address is ignored, and an emptied set stays in the map, which addRoutesToSystem treats like
     * having no set.
     */
    public void removeRoute(InetAddress addr, InterfaceType type) {
        HashSet<InetAddress> addrs = routesOverIfaceType.get(type);
        if (addrs == null) {
            return;
        }

        addrs.remove(addr);
    }
}
