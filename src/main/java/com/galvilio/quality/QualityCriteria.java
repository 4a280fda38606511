package com.galvilio.quality;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Thresholds for QNS.isGoodEnough. Instances are immutable and can be sent as a Parcelable or
 * through Java serialization.
 */
public class QualityCriteria implements Parcelable, Serializable {

    /**
     * Defines the criteria for evaluating quality metrics and scores.
     */
    public enum MatchType {

        /**
         * Stored by ordinal in parcels, so reordering these constants changes how existing parcels
         * are read.
         */
        Invalid,

        /**
         * Requires match of all given conditions.
         */
        MatchAll,

        /**
         * Match any of the given conditions is enough.
         */
        MatchAny
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Field order here must match createFromParcel exactly; the Parcel carries no field names.
        out.writeInt(matchType.ordinal());
        out.writeInt(latency);
        out.writeInt(jitter);
        out.writeInt(packetLoss);
        out.writeInt(qns);
        out.writeFloat(mosWeb);
        out.writeFloat(mosVoip);
        out.writeFloat(mosVideo);
    }

    public static final Parcelable.Creator<QualityCriteria> CREATOR
            = new Parcelable.Creator<QualityCriteria>() {
        public QualityCriteria createFromParcel(Parcel in) {
            // An out-of-range ordinal throws ArrayIndexOutOfBoundsException.
            MatchType matchType = MatchType.values()[in.readInt()];
            int latency = in.readInt();
            int jitter = in.readInt();
            int packetLoss = in.readInt();
            int qns = in.readInt();
            float mosWeb = in.readFloat();
            float mosVoip = in.readFloat();
            float mosVideo = in.readFloat();

            // Goes through the constructor, so a parcel with all thresholds negative is rejected
            // with IllegalArgumentException.
            return new QualityCriteria(matchType, latency, jitter, packetLoss, qns, mosWeb, mosVoip, mosVideo);
        }

        public QualityCriteria[] newArray(int size) {
            return new QualityCriteria[size];
        }
    };

    /**
     * We compare the metrics (i.e., latency and packetLoss) with the "smallerThan" criteria.
     * If the measured metric is less than or equal to the "smallerThan" criteria (i.e., measured <= criteria), it will report it as passing this criteria.
     * For example if packetLoss=measured=10% and the criteria are: matchAll=True, smallerThan=11%, then it will pass the criteria.
     * If the packetLoss criteria was smallerThan=9%, then the criteria would not have been met.
     * Setting smallerThan to zero may result in all criteria to be rejected.
     * Setting smallerThan to a negative value means this criteria is ignored.
     **/
    public final MatchType matchType;
    public final int latency;
    public final int jitter;
    public final int packetLoss;

    /**
     * We compare the QualityScore values (i.e., qns and MOS scores), with the "largerThan" criteria. If the score measured
     * is larger than or equal to the "largerThan" criteria (i.e., measured >= criteria), it will report it as passing this criteria.
     *
     * Setting largerThan to a negative value means this criteria is ignored.
     **/
    public final int qns;
    public final float mosWeb;
    public final float mosVoip;
    public final float mosVideo;

    public QualityCriteria(
            MatchType matchType,
            int latency, int jitter, int packetLoss,
            int qns, float mosWeb, float mosVoip, float mosVideo) throws IllegalArgumentException {

        if (matchType == null) {
            throw new IllegalArgumentException("Match type cannot be null");
        }

        // An all-negative criteria would be skipped entirely: it would always pass MatchAll and
        // never pass MatchAny, so it is rejected.
        if (latency < 0 && jitter < 0 && packetLoss < 0 &&
                qns < 0 && mosWeb < 0 && mosVoip < 0 && mosVideo < 0) {
            throw new IllegalArgumentException("At least one of the quality criteria must be non-negative");
        }

        this.matchType = matchType;

        this.latency = latency;
        this.jitter = jitter;
        this.packetLoss = packetLoss;

        this.qns = qns;
        this.mosWeb = mosWeb;
        this.mosVoip = mosVoip;
        this.mosVideo = mosVideo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof QualityCriteria)) return false;

        QualityCriteria that = (QualityCriteria) o;

        // Float.compare treats NaN as equal to NaN and -0.0f as different from 0.0f, which matches
        // hashCode.
        return latency == that.latency
                && jitter == that.jitter
                && packetLoss == that.packetLoss
                && qns == that.qns
                && Float.compare(that.mosWeb, mosWeb) == 0
                && Float.compare(that.mosVoip, mosVoip) == 0
                && Float.compare(that.mosVideo, mosVideo) == 0
                && matchType == that.matchType;
    }

    @Override
    public int hashCode() {
        int result = matchType != null ? matchType.hashCode() : 0;
        result = 31 * result + latency;
        result = 31 * result + jitter;
        result = 31 * result + packetLoss;
        result = 31 * result + qns;
        // Both +0.0f and -0.0f hash to 0 here. That is still consistent with equals, since a hash
        // collision is allowed.
        result = 31 * result + (mosWeb != +0.0f ? Float.floatToIntBits(mosWeb) : 0);
        result = 31 * result + (mosVoip != +0.0f ? Float.floatToIntBits(mosVoip) : 0);
        result = 31 * result + (mosVideo != +0.0f ? Float.floatToIntBits(mosVideo) : 0);
        return result;
    }
}
