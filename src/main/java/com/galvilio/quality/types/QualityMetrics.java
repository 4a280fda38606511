/*
 * Immutable holder for measured link quality (latency, jitter, packet loss) and radio signal
 * readings. It is Parcelable so it can be passed through an Android Parcel. QNS.isGoodEnough
 * compares its latency, jitter and packetLoss against the limits in a QualityCriteria.
 */
package com.galvilio.quality.types;

import android.os.Parcel;
import android.os.Parcelable;

public class QualityMetrics implements Parcelable {
    public static final int UNKNOWN_SIGNAL_LEVEL = 99;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in createFromParcel exactly: six ints, from
        // latency to mobileErrorRate. Reordering or adding a field needs both changed together, or
        // values shift into the wrong fields.
        out.writeInt(latency);
        out.writeInt(jitter);
        out.writeInt(packetLoss);
        out.writeInt(wifiRssi);
        out.writeInt(mobileSignalStrength);
        out.writeInt(mobileErrorRate);
    }

    public static final Parcelable.Creator<QualityMetrics> CREATOR
            = new Parcelable.Creator<QualityMetrics>() {
        // Reads the ints back in the order writeToParcel wrote them and passes them by position to
        // the constructor, whose parameters are in that same order.
        public QualityMetrics createFromParcel(Parcel in) {
            int latency = in.readInt();
            int jitter = in.readInt();
            int packetLoss = in.readInt();
            int wifiRssi = in.readInt();
            int mobileSignalStrength = in.readInt();
            int mobileErrorRate = in.readInt();

            return new QualityMetrics(latency, jitter, packetLoss, wifiRssi, mobileSignalStrength, mobileErrorRate);
        }

        public QualityMetrics[] newArray(int size) {
            // Returns an array of nulls, which the Parcelable machinery fills in.
            return new QualityMetrics[size];
        }
    };

    public final int latency;

    public final int jitter;

    /**
     * Quality Metrics (from Qualitychecker):
     * - latency, jitter (ms)
     * - packetLoss (pct)
     */
    public final int packetLoss;

    /**
     * radio network info:
     * - signal quality values
     *
     * wifiRssi = WiFi Received Signal Strength Indicator in dBm.
     *
     * mobileSignalStrength = Mobile network signal strength in dBm.
     *
     * mobileErrorRate = Mobile network bit error rate.
     */
    public final int wifiRssi;
    public final int mobileSignalStrength;
    public final int mobileErrorRate;

    /**
     * No validation: values are stored exactly as given, including negative or placeholder values.
     */
    public QualityMetrics(int latency, int jitter, int packetLoss, int wifiRssi, int mobileSignalStrength, int mobileErrorRate) {
        this.latency = latency;
        this.jitter = jitter;

        this.packetLoss = packetLoss;

        this.wifiRssi = wifiRssi;
        this.mobileSignalStrength = mobileSignalStrength;
        this.mobileErrorRate = mobileErrorRate;
    }
}
