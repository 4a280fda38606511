package com.galvilio.mas.sdk.networkTest;

import com.galvilio.protocol.auto.network.QualityCriteria;
import com.galvilio.protocol.auto.network.QualityMetrics;
import com.galvilio.protocol.auto.network.QualityScore;

/**
 * Criteria that determine whether the network test should return early, before its full duration.
 */

public class EarlyReturnCriteria
{
    /**
     * The way individual criteria should be matched.
     */
    public enum MatchCriteria
    {
        All,
        Any;
    }

    /**
     * The underlying QualityCriteria object that actually stores the test criteria.
     * This is NOT the same as test type. Test criteria includes the match type,
     * the quality score and the quality metrics.
     */
    protected final QualityCriteria criteria;

    /**
     * Any value other than All, including null, selects MatchAny, because only All is tested
     * explicitly.
     */
    public EarlyReturnCriteria(final MatchCriteria matchCriteria)
    {
        criteria = new QualityCriteria();

        if (matchCriteria == MatchCriteria.All) {
            criteria.setMatchType(QualityCriteria.MatchType.MatchAll);
        }
        else {
            criteria.setMatchType(QualityCriteria.MatchType.MatchAny);
        }
    }

    /**
     * Sets minimum QNS value to stop the test.
     * If QNS value will be equal or higher, test will stop.
     *
     * @param qns 0..100 Value
     */
    public void setMinQNS(byte qns)
    {
        // Clamps to 0..100. A byte can never exceed 127, so for example 120 becomes 100, and a
        // negative value becomes 0.
        getQualityScore().setQns((qns > 100 ? 100 : (qns < 0 ? 0 : qns)));
    }

    /**
     * Sets minimum MOSWeb value to stop the test.
     * If MOSWeb value will be equal or higher, test will stop.
     *
     * @param mos 0.00 .. 5.00 Value
     */
    public void setMinMosWeb(float mos)
    {
        // Clamps to 0.0..5.0, so 7.5 is stored as 5.0. NaN fails both comparisons and is stored
        // unchanged.
        getQualityScore().setMosWeb((mos > 5.0f ? 5.0f : (mos < 0.0f ? 0.0f : mos)));
    }

    /**
     * Sets minimum MOSVoIP value to stop the test.
     * If MOSVoIP value will be equal or higher, test will stop.
     *
     * @param mos 0.00 .. 5.00 Value
     */
    public void setMinMosVoip(float mos)
    {
        getQualityScore().setMosVoip((mos > 5.0f ? 5.0f : (mos < 0.0f ? 0.0f : mos)));
    }

    /**
     * Sets minimum MOSVideo value to stop the test.
     * If MOSVideo value will be equal or higher, test will stop.
     *
     * @param mos 0.00 .. 5.00 Value
     */
    public void setMinMosVideo(float mos)
    {
        getQualityScore().setMosVideo((mos > 5.0f ? 5.0f : (mos < 0.0f ? 0.0f : mos)));
    }

    /**
     * Sets maximum latency. if latency will be equal or lower then given value, test on this interface will stop.
     *
     * @param latency 0 .. 2^31-1 Value
     */
    public void setMaxLatency(int latency)
    {
        // Negative values are stored as 0. There is no upper bound, so int range applies.
        getQualityMetrics().setLatency(latency < 0 ? 0 : latency);
    }

    /**
     * Sets maximum jitter. if jitter value will be equal or lower then given value, test on this interface will stop.
     *
     * @param jitter 0 .. 2^31-1 Value
     */
    public void setMaxJitter(int jitter)
    {
        getQualityMetrics().setJitter(jitter < 0 ? 0 : jitter);
    }

    /**
     * Sets maximum active packet loss percent. if measured packet loss value will be equal or lower then given value,
     * test on this interface will stop.
     *
     * @param pktLossPercent 0..100 Value
     */
    public void setMaxPacketLoss(byte pktLossPercent)
    {
        // Same clamp as setMinQNS: 0..100 for a byte percentage.
        getQualityMetrics().setActivePktLoss(pktLossPercent > 100 ? 100 : pktLossPercent < 0 ? 0 : pktLossPercent);
    }

    /**
     * Lazily creates the score on first use. A criteria object therefore carries a QualityScore
     * only if a score setter was called.
     */
    private QualityScore getQualityScore()
    {
        if (!criteria.hasQualityScore()) {
            criteria.setQualityScore(new QualityScore());
        }

        return criteria.getQualityScore();
    }

    /**
     * Lazily creates the metrics on first use, so metrics are sent only when a metric setter was
     * called.
     */
    private QualityMetrics getQualityMetrics()
    {
        if (!criteria.hasQualityMetrics()) {
            criteria.setQualityMetrics(new QualityMetrics());
        }

        return criteria.getQualityMetrics();
    }
}
