/*
 * Immutable, parcelable result of quality scoring. It holds an integer QNS value and three MOS
 * values for web, VoIP and video. QNS.isGoodEnough checks these against the minimum thresholds in
 * a QualityCriteria.
 */
package com.galvilio.quality.types;

import android.os.Parcel;
import android.os.Parcelable;

public class QualityScore implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes one int and then three doubles. createFromParcel must read the same types in the
        // same order, or every later field is misread.
        out.writeInt(qns);
        out.writeDouble(mosWeb);
        out.writeDouble(mosVoip);
        out.writeDouble(mosVideo);
    }

    public static final Parcelable.Creator<QualityScore> CREATOR
            = new Parcelable.Creator<QualityScore>() {
        // Rebuilds the score from the values in the order they were written, then calls the
        // constructor by position.
        public QualityScore createFromParcel(Parcel in) {
            int qns = in.readInt();
            double mosWeb = in.readDouble();
            double mosVoip = in.readDouble();
            double mosVideo = in.readDouble();
            return new QualityScore(qns, mosWeb, mosVoip, mosVideo);
        }

        public QualityScore[] newArray(int size) {
            return new QualityScore[size];
        }
    };

    /**
     * QualityScores (from Qualitychecker): calculated from run-time quality metrics.
     * - 'qns': overall quality score
     * - 'MOS': mean opinion scores for web, VoIP and video
     */
    public final int qns;
    public final double mosWeb;
    public final double mosVoip;
    public final double mosVideo;

    /**
     * No range check: scores are stored exactly as given.
     */
    public QualityScore(int qns, double mosWeb, double mosVoip, double mosVideo) {
        this.qns = qns;

        this.mosWeb = mosWeb;
        this.mosVoip = mosVoip;
        this.mosVideo = mosVideo;
    }
}
