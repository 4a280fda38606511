package com.galvilio.mas.sdk.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This enum describe MAS SDK Behavior of mobile interface.
 * If not used Normal (default) will be used.
 *
 * <ul>
 *   <li><tt>Normal</tt> Mobile interface will be used only when WiFi is not good or not connected.</li>
 *   <li><tt>OnAnyOutgoingTraffic</tt> is similar to Normal with difference that mobile interface can be open also when all processes uses PROCESS_ALLOW_MOBILE flag.</li>
 *   <li><tt>WhenWiFiPoor</tt> same as Normal, but mobile interface can be used also when average score is below threshold.</li>
 *   <li><tt>AlwaysOn</tt> will always keep mobile interface open.</li>
 * </ul>
 *
 */
public enum MasMobileBehaviour implements Parcelable {
    /**
     * Values are written to a Parcel by ordinal, so reordering or inserting constants breaks
     * Parcels written by older code.
     */
    Normal,
    WhenWiFiPoor,
    OnAnyOutgoingTraffic,
    AlwaysOn;

    public static final Parcelable.Creator<MasMobileBehaviour> CREATOR = new Parcelable.Creator<MasMobileBehaviour>() {
        public MasMobileBehaviour createFromParcel(Parcel in) {
            // An ordinal outside 0..3 throws ArrayIndexOutOfBoundsException rather than giving a
            // default value.
            return MasMobileBehaviour.values()[in.readInt()];
        }

        public MasMobileBehaviour[] newArray(int size) {
            return new MasMobileBehaviour[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the ordinal, which must match the values() lookup in CREATOR.
        dest.writeInt(ordinal());
    }
}
