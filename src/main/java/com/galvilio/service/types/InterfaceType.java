package com.galvilio.service.types;

import android.net.ConnectivityManager;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Physical network interface type.
 *
 * This is a more streamlined list of supported interface type.
 */
public enum InterfaceType implements Parcelable {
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
    Mobile;

    public static final Parcelable.Creator<InterfaceType> CREATOR = new Parcelable.Creator<InterfaceType>() {
        @Override
        public InterfaceType createFromParcel(Parcel in) {
            // Reads the ordinal written by writeToParcel, so both sides must share the same
            // constant order. An out-of-range value throws ArrayIndexOutOfBoundsException.
            return InterfaceType.values()[in.readInt()];
        }

        @Override
        public InterfaceType[] newArray(int size) {
            return new InterfaceType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ordinal is what goes on the wire, so reordering or inserting constants changes how
        // parcels already written are read.
        dest.writeInt(ordinal());
    }

    /**
     * Converts Android type (integer) to InterfaceType
     *
     * @param androidNetworkType Android network type
     * @return InterfaceType that corresponds to the androidNetworkType.
     *         Null if the type cannot be converted.
     */
    public static InterfaceType getEnumFromAndroidType(int androidNetworkType) {
        // Only Wi-Fi and mobile map; every other Android type gives null rather than a default.
        switch (androidNetworkType) {
            case ConnectivityManager.TYPE_WIFI:
                return WiFi;

            case ConnectivityManager.TYPE_MOBILE:
                return Mobile;

            default:
                break;
        }

        return null;
    }

    /**
     * Converts integer-based enum value to InterfaceType
     *
     * @param value Integer-based enum value (position)
     * @return InterfaceType that corresponds to the input value.
     *         Null if the value cannot be converted.
     */
    public static InterfaceType getEnumFromIndex(byte value) {
        InterfaceType[] val = values();

        // Checks the range first, so bad input gives null instead of an exception. Example: with 2
        // constants, 0 gives WiFi, 2 or -1 gives null.
        return (value < 0 || value >= val.length) ? null : val[value];
    }

    /**
     * Converts the interface type to NetworkType
     *
     * @return  Corresponding NetworkType, or NetworkType.Unknown, if there is no corresponding type
     */
    public NetworkType toNetworkType() {
        switch (this) {
            case WiFi:
                return NetworkType.WiFi;

            case Mobile:
                return NetworkType.Mobile;

            // Unreachable while the enum has only these two constants; it is kept for new ones.
            default:
        }

        return NetworkType.Unknown;
    }

    /**
     * Converts the interface type to Android Connectivity Manager type
     *
     * @return  Corresponding type, or -1, if there is no corresponding type
     */
    public int toAndroidNetworkType() {
        switch (this) {
            case WiFi:
                return ConnectivityManager.TYPE_WIFI;

            case Mobile:
                return ConnectivityManager.TYPE_MOBILE;

            default:
        }

        return -1;
    }

    @Override
    public String toString() {
        // Only WiFi gets a display name; Mobile prints its constant name.
        switch (this) {
            case WiFi:
                return "Wi-Fi";

            default:
                return super.toString();
        }
    }

}
