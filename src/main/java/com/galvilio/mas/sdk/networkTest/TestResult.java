/*
 * Carries a finished quality test's result as a score and metrics fixed at construction.
 */
package com.galvilio.mas.sdk.networkTest;

import com.galvilio.quality.types.QualityMetrics;
import com.galvilio.quality.types.QualityScore;

/**
 * Contains MAS quality test results.
 */
public class TestResult
{
    /**
     * These come from the quality.types package, not the protocol types used by
     * EarlyReturnCriteria.
     */
    public final QualityScore qualityScore;
    public final QualityMetrics qualityMetrics;

    public TestResult(QualityScore qualityScore, QualityMetrics qualityMetrics)
    {
        this.qualityScore = qualityScore;
        this.qualityMetrics = qualityMetrics;
    }
}
