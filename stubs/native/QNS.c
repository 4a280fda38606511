/*
 * Stand-in for libQNS, the vendor's quality score library behind com.galvilio.quality.QNS.
 *
 * MOS values come from the ITU-T G.107 E-model: R = 93.2 - Idd - Ie,eff (Ro - Is at their default
 * values; the echo terms Idte and Idle at their defaults are left out), then MOS from R.
 * Web, VoIP and video differ in how latency and jitter make up the delay, and in their
 * equipment impairment and loss robustness (our own weights). QNS is a 0..100 score from the
 * three MOS values. A negative input means unknown, and gives -1.
 */
#include <jni.h>
#include <math.h>

typedef struct
{
    double rttFactor;    /* share of the round trip that counts as delay */
    double jitterFactor; /* jitter buffer, in multiples of the jitter */
    double fixedDelay;   /* codec and buffering delay, ms */
    double ie;           /* equipment impairment factor Ie */
    double bpl;          /* packet-loss robustness factor Bpl */
} Profile;

static const Profile WEB = { 1.0, 1.0, 0.0, 0.0, 10.0 };
static const Profile VOIP = { 0.5, 2.0, 20.0, 0.0, 25.1 };
static const Profile VIDEO = { 0.5, 4.0, 50.0, 5.0, 15.0 };

/* Delay impairment Idd of G.107 for the absolute delay ta, in ms. */
static double idd(double ta)
{
    double x;

    if (ta <= 100.0) {
        return 0.0;
    }

    x = log(ta / 100.0) / log(2.0);
    return 25.0 * (pow(1.0 + pow(x, 6.0), 1.0 / 6.0) - 3.0 * pow(1.0 + pow(x / 3.0, 6.0), 1.0 / 6.0) + 2.0);
}

static double mos(const Profile *p, int latency, int jitter, int packetLoss)
{
    double ta, ppl, ieEff, r;

    if (latency < 0 || jitter < 0 || packetLoss < 0) {
        return -1.0;
    }

    ta = p->rttFactor * latency + p->jitterFactor * jitter + p->fixedDelay;
    ppl = packetLoss > 100 ? 100.0 : packetLoss;
    /* Random loss: BurstR = 1. */
    ieEff = p->ie + (95.0 - p->ie) * ppl / (ppl + p->bpl);
    r = 93.2 - idd(ta) - ieEff;

    if (r <= 0.0) {
        return 1.0;
    }
    if (r >= 100.0) {
        return 4.5;
    }
    return 1.0 + 0.035 * r + r * (r - 60.0) * (100.0 - r) * 7.0e-6;
}

static int qnsMos(double mosWeb, double mosVoip, double mosVideo)
{
    double m;

    if (mosWeb < 0.0 || mosVoip < 0.0 || mosVideo < 0.0) {
        return -1;
    }

    m = 0.4 * mosWeb + 0.3 * mosVoip + 0.3 * mosVideo;
    m = (m - 1.0) / 3.5 * 100.0;
    return m < 0.0 ? 0 : m > 100.0 ? 100 : (int) lround(m);
}

JNIEXPORT jdouble JNICALL Java_com_galvilio_quality_QNS_getMosWeb(JNIEnv *env, jclass cls, jint latency, jint jitter, jint packetLoss)
{
    return mos(&WEB, latency, jitter, packetLoss);
}

JNIEXPORT jdouble JNICALL Java_com_galvilio_quality_QNS_getMosVoip(JNIEnv *env, jclass cls, jint latency, jint jitter, jint packetLoss)
{
    return mos(&VOIP, latency, jitter, packetLoss);
}

JNIEXPORT jdouble JNICALL Java_com_galvilio_quality_QNS_getMosVideo(JNIEnv *env, jclass cls, jint latency, jint jitter, jint packetLoss)
{
    return mos(&VIDEO, latency, jitter, packetLoss);
}

JNIEXPORT jint JNICALL Java_com_galvilio_quality_QNS_getQnsMos(JNIEnv *env, jclass cls, jdouble mosWeb, jdouble mosVoip, jdouble mosVideo)
{
    return qnsMos(mosWeb, mosVoip, mosVideo);
}

JNIEXPORT jint JNICALL Java_com_galvilio_quality_QNS_getQns(JNIEnv *env, jclass cls, jint latency, jint jitter, jint packetLoss)
{
    return qnsMos(mos(&WEB, latency, jitter, packetLoss), mos(&VOIP, latency, jitter, packetLoss),
                  mos(&VIDEO, latency, jitter, packetLoss));
}
