package com.galvilio.mas.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state of the MAS service.
 *
 * <ul>
 *   <li><tt>NotReady</tt> The service cannot carry traffic yet.</li>
 *   <li><tt>Limited</tt> The service works with limited functionality.</li>
 *   <li><tt>Ready</tt> The service is fully working.</li>
 * </ul>
 */
public enum MasServiceState implements Parcelable {
    /**
     * Values are written to a Parcel by ordinal, so reordering or inserting constants breaks
     * Parcels written by older code.
     */
    NotReady,
    Limited,
    Ready;

    public static final Parcelable.Creator<MasServiceState> CREATOR = new Parcelable.Creator<MasServiceState>() {
        public MasServiceState createFromParcel(Parcel in) {
            // An int outside 0..2 throws ArrayIndexOutOfBoundsException; there is no fallback
            // value.
            return MasServiceState.values()[in.readInt()];
        }

        public MasServiceState[] newArray(int size) {
            return new MasServiceState[size];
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
