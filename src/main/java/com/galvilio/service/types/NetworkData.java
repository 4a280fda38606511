package com.galvilio.service.types;

import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

/**
 * A class containing the information about a network.
 */
public class NetworkData implements Parcelable {
    public final NetworkType type;
    public final NetworkInfo androidNetworkInfo;

    /**
     * If this is not null, sockets bound to this network will (hopefully) go over the network described in this object
     */
    public final Network androidNetwork;

    public static final Parcelable.Creator<NetworkData> CREATOR = new Parcelable.Creator<NetworkData>() {
        @Override
        public NetworkData createFromParcel(Parcel in) {
            NetworkType type = in.readParcelable(NetworkType.class.getClassLoader());

            // Virtual entries carry only the type in the parcel, matching the check in
            // writeToParcel.
            if (NetworkType.Virtual.equals(type)) {
                return new NetworkData(type, null, null);
            }

            NetworkInfo networkInfo = in.readParcelable(NetworkInfo.class.getClassLoader());
            Network network = null;

            // Network is written only on API 21+, so both ends of the parcel must run at the same
            // API level or the read goes out of step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                network = in.readParcelable(Network.class.getClassLoader());
            }

            return new NetworkData(type, networkInfo, network);
        }

        @Override
        public NetworkData[] newArray(int size) {
            return new NetworkData[size];
        }
    };

    /**
     * Generic constructor. If type is Virtual, both networkInfo and network must be null.
     * Otherwise, they cannot be null (except 'network' when API level is 20 or smaller).
     *
     * @param type   Virtual or not.
     * @param networkInfo   Android NetworkInfo
     * @param network Android 'Network' (nullable on Android API level 20 or smaller)
     */
    public NetworkData(NetworkType type, NetworkInfo networkInfo, Network network) {
        if(type == null){
            throw new IllegalArgumentException("type cannot be null");
        }

        // Virtual networks must not carry Android objects, and physical ones must, so
        // writeToParcel and describeContents can rely on them being present.
        if(NetworkType.Virtual.equals(type)) {
            if (networkInfo != null || network != null) {
                throw new IllegalArgumentException("networkInfo and network must be null for virtual networks");
            }
        }
        else {
            if (networkInfo == null) {
                throw new IllegalArgumentException("networkInfo cannot be null for physical networks");
            }

            // Network objects exist only from API 21, so null is allowed below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (network == null) {
                    throw new IllegalArgumentException("Android API 21+: network cannot be null for physical networks");
                }
            }
        }

        this.type = type;
        this.androidNetworkInfo = networkInfo;
        this.androidNetwork = network;
    }

    /**
     * Constructor for PHYSICAL networks. Creates a new 'NetworkData' object for PHYSICAL network based on NetworkInfo object (and Network, if API is 21+).
     *
     * @param networkInfo   Android NetworkInfo (cannot be null)
     * @param network Android 'Network' (must be 'not null' on Android API 21+; nullable on Android API 20 or smaller)
     */
    public NetworkData(NetworkInfo networkInfo, Network network) {
        if (networkInfo == null) {
            throw new IllegalArgumentException("networkInfo cannot be null for physical networks");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (network == null) {
                throw new IllegalArgumentException("Android API 21+: network cannot be null for physical networks");
            }
        }

        // The type comes from the Android type; anything but Wi-Fi or mobile becomes Unknown. This
        // constructor never gives Virtual.
        this.type = NetworkType.getEnumFromAndroidType(networkInfo.getType());
        this.androidNetworkInfo = networkInfo;
        this.androidNetwork = network;
    }

    @Override
    public int describeContents() {
        // Combines the flags of every object that writeToParcel writes, with the same Virtual and
        // API checks.
        int result = type.describeContents();

        if (!NetworkType.Virtual.equals(type)) {
            result |= androidNetworkInfo.describeContents();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                result |= androidNetwork.describeContents();
            }
        }

        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is written first because createFromParcel reads it to decide what follows.
        dest.writeParcelable(type, 0);

        if (!NetworkType.Virtual.equals(type)) {
            dest.writeParcelable(androidNetworkInfo, 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dest.writeParcelable(androidNetwork, 0);
            }
        }
    }

    /**
     * Returns network ID.
     * This ID is used by ConnectivityManager as the network ID (if API level is 21 or later).
     *
     * This ID may change if you remove the network and then add it again later.
     *
     * @return Network ID if the 'android.net.Network' object is set and its ID can be read; null otherwise
     */
    public Integer getNetId(){
        if(androidNetwork == null){
            return null;
        }

        try {
            // netId is a hidden field of Network, read by reflection; any failure, such as the
            // field being absent, gives null.
            Field f_netId = androidNetwork.getClass().getDeclaredField("netId");
            f_netId.setAccessible(true);

            return (Integer) f_netId.get(androidNetwork);
        }
        catch (Exception e){
            return null;
        }
    }
}
