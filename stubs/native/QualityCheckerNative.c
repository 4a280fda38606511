/*
 * Stand-in for libQualityCheckerNative, the vendor's native quality checker behind
 * com.galvilio.quality.QualityCheckerNative.
 *
 * doCheckWithFd sends numPings UDP probes on the given socket to pingServerAddress:pingServerPort,
 * one every pingInterval ms, and takes the probes echoed back within pingTimeout ms. Probes sent
 * in the first ignoreTime ms are left out of the result. It fills latency (mean RTT), jitter (mean
 * RTT change between consecutive replies), packetLoss (percent), and QNS and MOS values through
 * com.galvilio.quality.QNS, whose library the Java class loads first. On failure it sets
 * errorString and returns false.
 */
#include <jni.h>
#include <errno.h>
#include <netdb.h>
#include <poll.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <sys/socket.h>

#define PROBE_MAGIC 0x51434b31u /* "QCK1" */

typedef struct
{
    uint32_t magic;
    uint32_t token;
    uint32_t seq;
} Probe;

static double nowMs(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000.0 + ts.tv_nsec / 1000000.0;
}

static int getInt(JNIEnv *env, jobject obj, const char *name)
{
    return (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I"));
}

static void setInt(JNIEnv *env, jobject obj, const char *name, int value)
{
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I"), value);
}

static void setDouble(JNIEnv *env, jobject obj, const char *name, double value)
{
    (*env)->SetDoubleField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "D"), value);
}

static jboolean fail(JNIEnv *env, jobject res, const char *message)
{
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, res), "errorString", "Ljava/lang/String;");
    (*env)->SetObjectField(env, res, f, (*env)->NewStringUTF(env, message));
    return JNI_FALSE;
}

/*
 * Takes the replies that arrive until the time 'until'; records each RTT of a probe answered
 * within timeout. Returns 0, or an errno.
 */
static int receive(int fd, uint32_t token, int numPings, int timeout, const double *sent, double *rtt, double until)
{
    for (;;) {
        double left = until - nowMs();
        struct pollfd pfd = { fd, POLLIN, 0 };
        Probe p;
        ssize_t n;
        int r;

        if (left <= 0) {
            return 0;
        }

        r = poll(&pfd, 1, (int) left + 1);
        if (r < 0) {
            if (errno == EINTR) {
                continue;
            }
            return errno;
        }
        if (r == 0) {
            continue;
        }

        n = recv(fd, &p, sizeof(p), MSG_DONTWAIT);
        if (n < 0) {
            /* A refused probe is a lost one. */
            if (errno == EAGAIN || errno == EWOULDBLOCK || errno == EINTR || errno == ECONNREFUSED) {
                continue;
            }
            return errno;
        }

        if (n == sizeof(p) && ntohl(p.magic) == PROBE_MAGIC && ntohl(p.token) == token) {
            uint32_t seq = ntohl(p.seq);
            double t = nowMs();

            if (seq < (uint32_t) numPings && rtt[seq] < 0 && sent[seq] >= 0 && t - sent[seq] <= timeout) {
                rtt[seq] = t - sent[seq];
            }
        }
    }
}

static jboolean check(JNIEnv *env, int fd, int numPings, int interval, int timeout, int ignoreTime,
                      const struct addrinfo *ai, jobject res, double *sent, double *rtt)
{
    uint32_t token = (uint32_t) getpid() ^ (uint32_t) (nowMs() * 1000.0);
    double start = nowMs(), prev = -1.0, rttSum = 0.0, jitterSum = 0.0;
    int i, err, counted = 0, received = 0, jitterCount = 0;
    int latency, jitter, packetLoss;
    char message[128];
    jclass qns;

    for (i = 0; i < numPings; i++) {
        Probe p = { htonl(PROBE_MAGIC), htonl(token), htonl((uint32_t) i) };

        err = receive(fd, token, numPings, timeout, sent, rtt, start + (double) i * interval);
        if (err != 0) {
            snprintf(message, sizeof(message), "Receive failed: %s", strerror(err));
            return fail(env, res, message);
        }

        sent[i] = nowMs();
        if (sendto(fd, &p, sizeof(p), 0, ai->ai_addr, ai->ai_addrlen) < 0 && errno != ECONNREFUSED) {
            snprintf(message, sizeof(message), "Send failed: %s", strerror(errno));
            return fail(env, res, message);
        }
    }

    err = receive(fd, token, numPings, timeout, sent, rtt, sent[numPings - 1] + timeout);
    if (err != 0) {
        snprintf(message, sizeof(message), "Receive failed: %s", strerror(err));
        return fail(env, res, message);
    }

    for (i = 0; i < numPings; i++) {
        if (sent[i] - start < ignoreTime) {
            continue;
        }

        counted++;
        if (rtt[i] < 0) {
            continue;
        }

        received++;
        rttSum += rtt[i];
        if (prev >= 0) {
            jitterSum += rtt[i] > prev ? rtt[i] - prev : prev - rtt[i];
            jitterCount++;
        }
        prev = rtt[i];
    }

    if (counted == 0) {
        return fail(env, res, "No probes sent after ignoreTime");
    }
    if (received == 0) {
        return fail(env, res, "No replies received");
    }

    latency = (int) (rttSum / received + 0.5);
    jitter = jitterCount > 0 ? (int) (jitterSum / jitterCount + 0.5) : 0;
    packetLoss = (int) (100.0 * (counted - received) / counted + 0.5);

    setInt(env, res, "latency", latency);
    setInt(env, res, "jitter", jitter);
    setInt(env, res, "packetLoss", packetLoss);

    qns = (*env)->FindClass(env, "com/galvilio/quality/QNS");
    if (qns == NULL) {
        return JNI_FALSE;
    }
    setInt(env, res, "qns", (*env)->CallStaticIntMethod(env, qns,
            (*env)->GetStaticMethodID(env, qns, "getQns", "(III)I"), latency, jitter, packetLoss));
    setDouble(env, res, "mosWeb", (*env)->CallStaticDoubleMethod(env, qns,
            (*env)->GetStaticMethodID(env, qns, "getMosWeb", "(III)D"), latency, jitter, packetLoss));
    setDouble(env, res, "mosVoip", (*env)->CallStaticDoubleMethod(env, qns,
            (*env)->GetStaticMethodID(env, qns, "getMosVoip", "(III)D"), latency, jitter, packetLoss));
    setDouble(env, res, "mosVideo", (*env)->CallStaticDoubleMethod(env, qns,
            (*env)->GetStaticMethodID(env, qns, "getMosVideo", "(III)D"), latency, jitter, packetLoss));

    return (*env)->ExceptionCheck(env) ? JNI_FALSE : JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_galvilio_quality_QualityCheckerNative_doCheckWithFd(JNIEnv *env, jobject self, jint netFd, jobject cfg, jobject res)
{
    jstring jaddr = (jstring) (*env)->GetObjectField(env, cfg, (*env)->GetFieldID(env,
            (*env)->GetObjectClass(env, cfg), "pingServerAddress", "Ljava/lang/String;"));
    int port = getInt(env, cfg, "pingServerPort");
    int numPings = getInt(env, cfg, "numPings");
    int interval = getInt(env, cfg, "pingInterval");
    int timeout = getInt(env, cfg, "pingTimeout");
    int ignoreTime = getInt(env, cfg, "ignoreTime");
    struct addrinfo hints, *ai = NULL;
    struct sockaddr_storage local;
    socklen_t localLen = sizeof(local);
    const char *addr;
    char portStr[8], message[160];
    double *sent, *rtt;
    jboolean ok;
    int i, err;

    if (jaddr == NULL || port <= 0 || port > 65535 || numPings <= 0 || interval < 0 || timeout <= 0) {
        return fail(env, res, "Invalid check config");
    }

    if (getsockname(netFd, (struct sockaddr *) &local, &localLen) < 0) {
        snprintf(message, sizeof(message), "Invalid socket: %s", strerror(errno));
        return fail(env, res, message);
    }

    /* The address in the socket's own family; an IPv4 address maps into an IPv6 socket. */
    memset(&hints, 0, sizeof(hints));
    hints.ai_family = local.ss_family;
    hints.ai_flags = AI_V4MAPPED;
    hints.ai_socktype = SOCK_DGRAM;
    snprintf(portStr, sizeof(portStr), "%d", port);

    addr = (*env)->GetStringUTFChars(env, jaddr, NULL);
    err = getaddrinfo(addr, portStr, &hints, &ai);
    if (err != 0) {
        snprintf(message, sizeof(message), "Cannot resolve %s: %s", addr, gai_strerror(err));
        (*env)->ReleaseStringUTFChars(env, jaddr, addr);
        return fail(env, res, message);
    }
    (*env)->ReleaseStringUTFChars(env, jaddr, addr);

    sent = malloc(sizeof(double) * numPings);
    rtt = malloc(sizeof(double) * numPings);
    if (sent == NULL || rtt == NULL) {
        ok = fail(env, res, "Out of memory");
    } else {
        for (i = 0; i < numPings; i++) {
            sent[i] = -1.0;
            rtt[i] = -1.0;
        }
        ok = check(env, netFd, numPings, interval, timeout, ignoreTime < 0 ? 0 : ignoreTime, ai, res, sent, rtt);
    }

    free(sent);
    free(rtt);
    freeaddrinfo(ai);
    return ok;
}
