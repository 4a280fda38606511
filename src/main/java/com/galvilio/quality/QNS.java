/*
 * Loads the native "QNS" library and judges measured link quality against a QualityCriteria. The
 * native methods turn latency, jitter and packet loss into a QNS value and MOS scores for web,
 * VoIP and video. isGoodEnough is plain Java and needs no library. The native methods can only be
 * called once the "QNS" library has been loaded, for example by loadLibraries.
 */
package com.galvilio.quality;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;
import com.getkeepsafe.relinker.ReLinkerInstance;
import com.galvilio.quality.types.QualityMetrics;
import com.galvilio.quality.types.QualityScore;
import com.galvilio.utilities.logger.Logger;

public class QNS {
    private static final String TAG = QNS.class.getName();

    /**
     * Shared by every call to loadLibraries; ReLinker's loading messages go to Logger.d under this
     * class's tag.
     */
    private static ReLinkerInstance reLinker = ReLinker.log(new ReLinker.Logger() {
        public void log(String message) {
            Logger.d(TAG, message);
        }
    });

    /**
     * Static synchronized, so threads calling at the same time load the library one after another.
     * It must run before any native method below is called, or the JVM throws
     * UnsatisfiedLinkError.
     */
    public static synchronized void loadLibraries(Context context) {
        reLinker.loadLibrary(context, "QNS");
    }

    /**
     * Checks whether the given QualityMetrics and QualityScore meet the given QualityCriteria.
     */
    public static boolean isGoodEnough(QualityCriteria criteria, QualityMetrics metrics, QualityScore score) {
        // Starts false, so Invalid and any unhandled match type return false.
        boolean isGood = false;

        switch (criteria.matchType) {
            case MatchAll:
                isGood = true;
                // A criterion is active only when it is non-negative. Any violated active
                // criterion fails the whole check: metrics must not exceed their limit and scores
                // must not fall below their threshold. Example: the criteria are latency 100 and
                // packetLoss 5, all others -1, and the metrics are latency 80 and packetLoss 7;
                // since 7 > 5, the result is false.
                if ((criteria.latency >= 0 && metrics.latency > criteria.latency)
                        || (criteria.jitter >= 0 && metrics.jitter > criteria.jitter)
                        || (criteria.packetLoss >= 0 && metrics.packetLoss > criteria.packetLoss)
                        || (criteria.qns >= 0 && score.qns < criteria.qns)
                        || (criteria.mosWeb >= 0 && score.mosWeb < criteria.mosWeb)
                        || (criteria.mosVoip >= 0 && score.mosVoip < criteria.mosVoip)
                        || (criteria.mosVideo >= 0 && score.mosVideo < criteria.mosVideo)) {
                    isGood = false;
                }
                break;
            case MatchAny:
                // One met active criterion is enough. With the same example, latency 80 <= 100
                // makes the result true even though packet loss fails. Negative criteria never
                // count here.
                if ((criteria.latency >= 0 && metrics.latency <= criteria.latency)
                        || (criteria.jitter >= 0 && metrics.jitter <= criteria.jitter)
                        || (criteria.packetLoss >= 0 && metrics.packetLoss <= criteria.packetLoss)
                        || (criteria.qns >= 0 && score.qns >= criteria.qns)
                        || (criteria.mosWeb >= 0 && score.mosWeb >= criteria.mosWeb)
                        || (criteria.mosVoip >= 0 && score.mosVoip >= criteria.mosVoip)
                        || (criteria.mosVideo >= 0 && score.mosVideo >= criteria.mosVideo)) {
                    isGood = true;
                }
                break;
            case Invalid:
                break;
            default:
                // Reached only for a MatchType constant not handled by the cases above.
                Logger.e(TAG, "Error: unknown MatchType; Returning false");
                break;
        }

        return isGood;
    }

    /**
     * Implemented in the "QNS" native library and takes the same three integer metrics that
     * QualityMetrics holds.
     */
    public static native int getQns(int latency, int jitter, int packetLoss);


    public static native double getMosWeb(int latency, int jitter, int packetLoss);


    public static native double getMosVoip(int latency, int jitter, int packetLoss);


    public static native double getMosVideo(int latency, int jitter, int packetLoss);


    /**
     * Combines the three MOS values into one integer QNS value.
     */
    public static native int getQnsMos(double mosWeb, double mosVoip, double mosVideo);
}
