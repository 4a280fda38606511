/*
 * Checks QNS scoring, which takes latency, jitter and packet loss, and QNS.isGoodEnough, which
 * judges QualityMetrics and a QualityScore against a QualityCriteria. loadLibraries runs before
 * each test.
 */
package com.galvilio.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvilio.quality.types.QualityMetrics;
import com.galvilio.quality.types.QualityScore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QNSTest {
    @Before
    public void loadLibraries() {
        QNS.loadLibraries(RuntimeEnvironment.getApplication());
    }

    @Test
    public void betterMetricsGiveHigherScores() {
        assertTrue(QNS.getMosWeb(20, 2, 0) > QNS.getMosWeb(300, 60, 10));
        assertTrue(QNS.getMosVoip(20, 2, 0) > QNS.getMosVoip(300, 60, 10));
        assertTrue(QNS.getMosVideo(20, 2, 0) > QNS.getMosVideo(300, 60, 10));
        assertTrue(QNS.getQns(20, 2, 0) > QNS.getQns(300, 60, 10));
        // A negative latency gives -1 instead of a score.
        assertEquals(-1, QNS.getQns(-1, 2, 0));
    }

    @Test
    public void isGoodEnoughFollowsMatchType() {
        // Latency within its limit, jitter over it.
        QualityMetrics metrics = new QualityMetrics(80, 50, 0, 99, 99, 99);
        // Latency 80 meets the limit of 100, but jitter 50 exceeds the limit of 30. So MatchAll
        // fails and MatchAny passes. With -1 in the jitter slot, MatchAll passes, so that slot no
        // longer fails the check.
        QualityScore score = new QualityScore(QNS.getQns(80, 50, 0), QNS.getMosWeb(80, 50, 0),
                QNS.getMosVoip(80, 50, 0), QNS.getMosVideo(80, 50, 0));

        assertFalse(QNS.isGoodEnough(new QualityCriteria(QualityCriteria.MatchType.MatchAll,
                100, 30, -1, -1, -1, -1, -1), metrics, score));
        assertTrue(QNS.isGoodEnough(new QualityCriteria(QualityCriteria.MatchType.MatchAny,
                100, 30, -1, -1, -1, -1, -1), metrics, score));
        assertTrue(QNS.isGoodEnough(new QualityCriteria(QualityCriteria.MatchType.MatchAll,
                100, -1, -1, 0, -1, -1, -1), metrics, score));
    }
}
