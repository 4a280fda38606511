package com.galvilio.service.types;

import android.net.ConnectivityManager;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Logical network type.
 *
 * This list has been extended to include entries that represent a logical (not physical) interface.
 * This is the type of a network that connections get established over.
 */
public enum NetworkType  implements Parcelable {
    /**
     * Unnamed (possibly broken) network.
     * This is not used by normal, valid networks.
     */
    Unknown,

    /**
     * Generic Wi-Fi interface
     *
     * Android Connectivity Manager: TYPE_WIFI (1)
     */
    WiFi,

    /**
     * Generic Mobile interface
     *
     * Android Connectivity Manager: TYPE_MOBILE (0)
     */
    Mobile,

    /**
     * A network tunnelled over other (physical) network
     */
    Virtual;

    public static final Parcelable.Creator<NetworkType> CREATOR = new Parcelable.Creator<NetworkType>() {
        @Override
        public NetworkType createFromParcel(Parcel in) {
            // Ordinal-based, like writeToParcel; reordering constants breaks parcels already
            // written, and a bad index throws.
            return NetworkType.values()[in.readInt()];
        }

        @Override
        public NetworkType[] newArray(int size) {
            return new NetworkType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    /**
     * Converts Android type (integer) to NetworkType.
     *
     * @param androidNetworkType Android network type
     * @return NetworkType that corresponds to the androidNetworkType.
     *         Unknown if the type cannot be converted.
     */
    public static NetworkType getEnumFromAndroidType(int androidNetworkType) {
        // Unknown is returned instead of null so callers always get a value.
        switch (androidNetworkType) {
            case ConnectivityManager.TYPE_WIFI:
                return WiFi;

            case ConnectivityManager.TYPE_MOBILE:
                return Mobile;

            default:
                break;
        }

        return Unknown;
    }

    /**
     * Converts the network type to an InterfaceType, if possible
     *
     * @return  Corresponding InterfaceType, or null if there is no corresponding InterfaceType
     */
    public InterfaceType toInterfaceType() {
        // Unknown and Virtual have no physical interface and give null.
        switch (this) {
            case WiFi:
                return InterfaceType.WiFi;

            case Mobile:
                return InterfaceType.Mobile;

            default:
        }

        return null;
    }
}
