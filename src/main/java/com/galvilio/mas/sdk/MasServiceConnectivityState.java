package com.galvilio.mas.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The connectivity state of the MAS service.
 *
 * <ul>
 *   <li><tt>NotConnected</tt> There is no connection to the MAS server.</li>
 *   <li><tt>Connected</tt> Traffic goes through the MAS server.</li>
 *   <li><tt>Disabled</tt> MAS is disabled; traffic goes directly.</li>
 * </ul>
 */
public enum MasServiceConnectivityState implements Parcelable {
    /**
     * Values are written to a Parcel by ordinal, so reordering or inserting constants breaks
     * Parcels written by older code.
     */
    NotConnected,
    Connected,
    Disabled;

    public static final Parcelable.Creator<MasServiceConnectivityState> CREATOR = new Parcelable.Creator<MasServiceConnectivityState>() {
        public MasServiceConnectivityState createFromParcel(Parcel in) {
            // An int outside 0..2 throws ArrayIndexOutOfBoundsException; there is no fallback
            // value.
            return MasServiceConnectivityState.values()[in.readInt()];
        }

        public MasServiceConnectivityState[] newArray(int size) {
            return new MasServiceConnectivityState[size];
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
}
