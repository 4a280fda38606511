/*
 * Queries Android's ConnectivityManager for which network types are connected, and whether a given
 * network is usable. getConnectedNetworks builds a SparseArray keyed by NetworkInfo type, walking
 * Network objects on Lollipop and later or NetworkInfo objects before it. isConnected and
 * isAnyConnected look types up in a fresh array on every call. The two getNetworkInfo overloads
 * give null, rather than throwing, when the manager is null or the lookup throws a
 * NullPointerException.
 */
package com.galvilio.utilities;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.SparseArray;

import com.galvilio.service.types.NetworkData;
import com.galvilio.utilities.logger.Logger;

public abstract class NetworkInfoHelper
{
    private static final String TAG = NetworkInfoHelper.class.getName();

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static NetworkInfo getNetworkInfo(ConnectivityManager osConMgr, Network network)
    {
        // Stays null when either argument is null, so callers only need one null check on the
        // result.
        NetworkInfo ni = null;

        if (osConMgr != null && network != null) {
            try {
                // A NullPointerException thrown inside the framework call is logged and turned
                // into a null result.
                ni = osConMgr.getNetworkInfo(network);
            }
            catch (NullPointerException npe) {
                Logger.e(TAG, "Error getting network info for network " + network.toString());
                npe.printStackTrace();
            }
        }

        return ni;
    }

    public static NetworkInfo getNetworkInfo(ConnectivityManager osConMgr, int networkType)
    {
        NetworkInfo ni = null;
        try {
            // A null manager short-circuits to null without calling into the framework.
            ni = (osConMgr == null) ? null : osConMgr.getNetworkInfo(networkType);
        }
        catch (NullPointerException npe) {
            Logger.e(TAG, "Error getting network info for network type " + networkType);
            npe.printStackTrace();
        }

        return ni;
    }

    /**
     * Returns a list of connected networks
     *
     * @return List of connected networks

     */
    public static SparseArray<NetworkData> getConnectedNetworks(ConnectivityManager osConMgr)
    {
        SparseArray<NetworkData> connectedNetworks = new SparseArray<>();
        // A null manager yields an empty array, so isConnected and isAnyConnected then report
        // false.
        if (osConMgr == null) {
            return connectedNetworks;
        }

        // Network objects are only available from Lollipop, so older releases fall back to the
        // deprecated NetworkInfo list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = osConMgr.getAllNetworks();
            if (networks != null) {
                for (Network n : networks)
                {
                    NetworkInfo networkInfo = getNetworkInfo(osConMgr, n);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        // Keys are connection types, so if two connected networks share a type,
                        // the one later in the array replaces the earlier. For example, two
                        // connected mobile networks leave only the last one.
                        connectedNetworks.put(networkInfo.getType(), new NetworkData(networkInfo, n));
                    }
                }
            }
        }
        else {
            NetworkInfo[] networkInfos = osConMgr.getAllNetworkInfo();
            if (networkInfos != null) {
                for (NetworkInfo n : networkInfos)
                {
                    if (n != null && n.isConnected()) {
                        // No Network handle exists below Lollipop, so NetworkData carries null for
                        // it.
                        connectedNetworks.put(n.getType(), new NetworkData(n, null));
                    }
                }
            }
        }

        return connectedNetworks;
    }

    /**
     * Checks if the given network is in a connected state.
     *
     * @param osConMgr OS-provided connectivity manager
     * @param networkType Network type (e.g. ConnectivityManager.TYPE_WIFI)
     *
     * @return True if the given network is connected; false otherwise
     */
    public static boolean isConnected(ConnectivityManager osConMgr, int networkType)
    {
        // Rebuilds the whole connected set for this single lookup.
        SparseArray<NetworkData> connectedNetworks = getConnectedNetworks(osConMgr);
        return connectedNetworks.get(networkType) != null;
    }

    /**
     * Checks whether any of the given networks is in a connected state.
     *
     * @param osConMgr OS-provided connectivity manager
     * @param types Array of network type (e.g. ConnectivityManager.TYPE_WIFI)
     *
     * @return True if any of the networks is connected; false otherwise
     */
    public static boolean isAnyConnected(ConnectivityManager osConMgr, int[] types)
    {
        SparseArray<NetworkData> connectedNetworks = getConnectedNetworks(osConMgr);
        // Stops at the first type that is connected; an empty types array returns false.
        for (int type : types) {
            if (connectedNetworks.get(type) != null) {
                return true;
            }
        }

        return false;
    }

@TargetApi(Build.VERSION_CODES.M)
    public static boolean isUsable(ConnectivityManager osConMgr, Network androidNetwork)
    {
        // Gives true only when capabilities are known and lack the captive-portal capability. A
        // null network, or null capabilities, gives false.
        if (androidNetwork != null) {
            NetworkCapabilities nc = osConMgr.getNetworkCapabilities(androidNetwork);
            if (nc != null && !nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)) {
                return true;
            }
        }

        return false;
    }
}
