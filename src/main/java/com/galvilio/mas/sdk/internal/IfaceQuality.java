package com.galvilio.mas.sdk.internal;

import com.galvilio.quality.types.QualityMetrics;
import com.galvilio.quality.types.QualityScore;
import com.galvilio.service.types.InterfaceType;

/** Object to communicate the quality of a specific Android interface */
public class IfaceQuality {

    /** The interface type to which this quality corresponds */
    public final InterfaceType type;

    /** The quality metrics for the interface */
    public final QualityMetrics metrics;

    /** The quality score for the interface */
    public final QualityScore score;

    /**
     * Fields are stored as given; nulls are not rejected.
     */
    public IfaceQuality(InterfaceType type, QualityMetrics metrics, QualityScore score) {
        this.type = type;
        this.metrics = metrics;
        this.score = score;
    }
}
