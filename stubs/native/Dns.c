/*
 * Stand-in for libDns, the vendor's DNS library behind VTunSocketApi's DNS calls. With no MAS
 * tunnel: SRV and A/AAAA queries go over UDP straight to the given servers, getAddrInfo is the
 * host's getaddrinfo, and the virtual DNS servers are the fallback resolvers of the host's
 * resolver configuration (none when initTunSock disabled the native fallback).
 */
#define _GNU_SOURCE
#include <jni.h>
#include <arpa/inet.h>
#include <dlfcn.h>
#include <errno.h>
#include <limits.h>
#include <netdb.h>
#include <poll.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <netinet/in.h>
#include <sys/socket.h>

#define FN(name) Java_com_galvilio_mas_sdk_internal_VTunSocketApi_##name

#define VTUN_FLAG_DISABLE_NATIVE_FALLBACK 0x02
#define TYPE_A 1
#define TYPE_AAAA 28
#define TYPE_SRV 33
#define RCODE_NXDOMAIN 3

static int dns_socket_tag = 0;

/* Fills the optional Errno and returns -1. */
static jint fail(JNIEnv *env, jobject jerrno, int code, const char *text)
{
    if (jerrno != NULL) {
        jclass cls = (*env)->GetObjectClass(env, jerrno);

        (*env)->SetIntField(env, jerrno, (*env)->GetFieldID(env, cls, "errno", "I"), code);
        (*env)->SetObjectField(env, jerrno, (*env)->GetFieldID(env, cls, "errnoString", "Ljava/lang/String;"),
                (*env)->NewStringUTF(env, text));
    }
    return -1;
}

static jint fail_errno(JNIEnv *env, jobject jerrno, int err)
{
    char buf[256];

    snprintf(buf, sizeof buf, "%s: %s", strerrorname_np(err) ? strerrorname_np(err) : "Unknown",
            strerrordesc_np(err) ? strerrordesc_np(err) : "Unknown error");
    return fail(env, jerrno, err, buf);
}

/* initTunSock's flags, kept by libVTunSocket in the same directory; 0 when it is not loaded. */
static int vtun_init_flags(void)
{
    Dl_info info;
    char path[PATH_MAX];
    char *slash;
    void *lib;
    int (*get)(void);
    int flags = 0;

    if (!dladdr((void *) vtun_init_flags, &info) || info.dli_fname == NULL) {
        return 0;
    }
    snprintf(path, sizeof path - 20, "%s", info.dli_fname);
    slash = strrchr(path, '/');
    strcpy(slash ? slash + 1 : path, "libVTunSocket.so");
    lib = dlopen(path, RTLD_LAZY | RTLD_NOLOAD);
    if (lib != NULL) {
        get = (int (*)(void)) dlsym(lib, "vtun_get_init_flags");
        flags = get ? get() : 0;
        dlclose(lib);
    }
    return flags;
}

static void list_add(JNIEnv *env, jobject list, jobject item)
{
    jclass cls = (*env)->FindClass(env, "java/util/List");

    (*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, cls, "add", "(Ljava/lang/Object;)Z"), item);
    (*env)->DeleteLocalRef(env, item);
}

/* Writes a query for name and type; returns its length, or -1 for a malformed name. */
static int build_query(unsigned char *q, int id, const char *name, int type)
{
    int n = 12;

    memset(q, 0, 12);
    q[0] = id >> 8;
    q[1] = id;
    q[2] = 0x01; /* recursion desired */
    q[5] = 1; /* one question */
    while (*name) {
        const char *dot = strchr(name, '.');
        int len = dot ? dot - name : (int) strlen(name);

        if (len == 0 || len > 63 || n + len + 6 > 300) {
            return -1;
        }
        q[n++] = len;
        memcpy(q + n, name, len);
        n += len;
        name += len + (dot ? 1 : 0);
    }
    q[n++] = 0;
    q[n++] = type >> 8;
    q[n++] = type;
    q[n++] = 0;
    q[n++] = 1; /* class IN */
    return n;
}

/* Sends the query to each server in turn until one answers with NOERROR or NXDOMAIN; returns
 * the answer's length, or -1. Each server gets timeout seconds. */
static int ask(JNIEnv *env, jobject servers, jint timeout, const char *name, int type, unsigned char *ans, int anslen)
{
    jclass listCls = (*env)->FindClass(env, "java/util/List");
    jint count = (*env)->CallIntMethod(env, servers, (*env)->GetMethodID(env, listCls, "size", "()I"));
    jmethodID get = (*env)->GetMethodID(env, listCls, "get", "(I)Ljava/lang/Object;");
    unsigned char q[300];
    int i, id = (rand() ^ getpid()) & 0xFFFF, qlen = build_query(q, id, name, type);

    for (i = 0; qlen > 0 && i < count; i++) {
        jobject server = (*env)->CallObjectMethod(env, servers, get, i);
        jclass cls = (*env)->GetObjectClass(env, server);
        jbyteArray addr = (*env)->GetObjectField(env, server, (*env)->GetFieldID(env, cls, "addr", "[B"));
        int port = (*env)->GetIntField(env, server, (*env)->GetFieldID(env, cls, "port", "I"));
        jsize n = (addr != NULL) ? (*env)->GetArrayLength(env, addr) : 0;
        struct sockaddr_storage ss;
        socklen_t sslen;
        time_t deadline = time(NULL) + timeout;
        int fd, len = -1;

        memset(&ss, 0, sizeof ss);
        if (n == 4) {
            struct sockaddr_in *s4 = (struct sockaddr_in *) &ss;

            s4->sin_family = AF_INET;
            s4->sin_port = htons(port);
            (*env)->GetByteArrayRegion(env, addr, 0, 4, (jbyte *) &s4->sin_addr);
            sslen = sizeof *s4;
        } else if (n == 16) {
            struct sockaddr_in6 *s6 = (struct sockaddr_in6 *) &ss;

            s6->sin6_family = AF_INET6;
            s6->sin6_port = htons(port);
            (*env)->GetByteArrayRegion(env, addr, 0, 16, (jbyte *) &s6->sin6_addr);
            sslen = sizeof *s6;
        } else {
            continue;
        }

        fd = socket(ss.ss_family, SOCK_DGRAM | SOCK_CLOEXEC, 0);
        if (fd < 0) {
            continue;
        }
        if (connect(fd, (struct sockaddr *) &ss, sslen) == 0 && send(fd, q, qlen, 0) == qlen) {
            struct pollfd p = { fd, POLLIN, 0 };

            /* Skips datagrams that do not answer this query */
            while (len < 0 && time(NULL) <= deadline && poll(&p, 1, (deadline - time(NULL) + 1) * 1000) > 0) {
                int r = recv(fd, ans, anslen, 0);

                if (r < 0) {
                    break;
                }
                if (r >= 12 && ans[0] == q[0] && ans[1] == q[1] && (ans[2] & 0x80)) {
                    len = r;
                }
            }
        }
        close(fd);
        if (len > 0 && ((ans[3] & 0x0F) == 0 || (ans[3] & 0x0F) == RCODE_NXDOMAIN)) {
            return len;
        }
    }
    return -1;
}

/* Reads the (possibly compressed) name at *pos into out, "." for the root, and moves *pos past
 * it; returns -1 when malformed. */
static int read_name(const unsigned char *m, int len, int *pos, char *out, int outlen)
{
    int p = *pos, o = 0, jumps = 0, end = -1;

    for (;;) {
        int l;

        if (p >= len) {
            return -1;
        }
        l = m[p];
        if ((l & 0xC0) == 0xC0) {
            if (p + 1 >= len || ++jumps > 32) {
                return -1;
            }
            if (end < 0) {
                end = p + 2;
            }
            p = ((l & 0x3F) << 8) | m[p + 1];
            continue;
        }
        if (l == 0) {
            break;
        }
        if (p + 1 + l > len || o + l + 2 > outlen) {
            return -1;
        }
        if (o) {
            out[o++] = '.';
        }
        memcpy(out + o, m + p + 1, l);
        o += l;
        p += 1 + l;
    }
    if (o == 0) {
        out[o++] = '.';
    }
    out[o] = 0;
    *pos = (end < 0) ? p + 1 : end;
    return 0;
}

/* Moves *pos past the header and question; returns the answer count (0 for NXDOMAIN), or -1. */
static int answers_start(const unsigned char *m, int len, int *pos)
{
    char name[256];
    int i, qd = (m[4] << 8) | m[5];

    if ((m[3] & 0x0F) == RCODE_NXDOMAIN) {
        return 0;
    }
    *pos = 12;
    for (i = 0; i < qd; i++) {
        if (read_name(m, len, pos, name, sizeof name) < 0) {
            return -1;
        }
        *pos += 4;
    }
    return (m[6] << 8) | m[7];
}

/* Reads the resource record at *pos; returns -1 when malformed. */
static int next_record(const unsigned char *m, int len, int *pos, int *type, long *ttl, int *rdpos, int *rdlen)
{
    char name[256];
    int p;

    if (read_name(m, len, pos, name, sizeof name) < 0 || *pos + 10 > len) {
        return -1;
    }
    p = *pos;
    *type = (m[p] << 8) | m[p + 1];
    *ttl = ((unsigned long) m[p + 4] << 24) | (m[p + 5] << 16) | (m[p + 6] << 8) | m[p + 7];
    *rdlen = (m[p + 8] << 8) | m[p + 9];
    *rdpos = p + 10;
    if (*rdpos + *rdlen > len) {
        return -1;
    }
    *pos = *rdpos + *rdlen;
    return 0;
}

JNIEXPORT jint JNICALL FN(setDnsSocketTag)(JNIEnv *env, jclass c, jint tag)
{
    dns_socket_tag = tag;
    return 0;
}

JNIEXPORT jint JNICALL FN(nDnsResolveSrvQuery)(JNIEnv *env, jclass c, jstring jname, jobject servers, jint timeout,
        jobject records)
{
    unsigned char m[4096];
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    int len = ask(env, servers, timeout, name, TYPE_SRV, m, sizeof m);
    jclass cls = (*env)->FindClass(env, "com/galvilio/mas/sdk/internal/DnsSrvRecord");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(JLjava/lang/String;III)V");
    int i, an, pos, type, rdpos, rdlen;
    long ttl;

    (*env)->ReleaseStringUTFChars(env, jname, name);
    if (len < 0 || (an = answers_start(m, len, &pos)) < 0) {
        return -1;
    }
    for (i = 0; i < an; i++) {
        char target[256];
        int tpos;

        if (next_record(m, len, &pos, &type, &ttl, &rdpos, &rdlen) < 0) {
            return -1;
        }
        tpos = rdpos + 6;
        if (type != TYPE_SRV || rdlen < 7 || read_name(m, len, &tpos, target, sizeof target) < 0) {
            continue;
        }
        list_add(env, records, (*env)->NewObject(env, cls, ctor, (jlong) ttl, (*env)->NewStringUTF(env, target),
                (m[rdpos + 4] << 8) | m[rdpos + 5], (m[rdpos] << 8) | m[rdpos + 1], (m[rdpos + 2] << 8) | m[rdpos + 3]));
    }
    return 0;
}

JNIEXPORT jint JNICALL FN(nDnsResolveAddrQuery)(JNIEnv *env, jclass c, jint afType, jstring jname, jobject servers,
        jint timeout, jobject records)
{
    unsigned char m[4096];
    int qtype = (afType == AF_INET) ? TYPE_A : (afType == AF_INET6) ? TYPE_AAAA : 0;
    int size = (qtype == TYPE_A) ? 4 : 16;
    jclass cls = (*env)->FindClass(env, "com/galvilio/mas/sdk/internal/DnsAddrRecord");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(J[B)V");
    const char *name;
    int i, an, len, pos, type, rdpos, rdlen;
    long ttl;

    if (qtype == 0) {
        return -1;
    }
    name = (*env)->GetStringUTFChars(env, jname, NULL);
    len = ask(env, servers, timeout, name, qtype, m, sizeof m);
    (*env)->ReleaseStringUTFChars(env, jname, name);
    if (len < 0 || (an = answers_start(m, len, &pos)) < 0) {
        return -1;
    }
    for (i = 0; i < an; i++) {
        jbyteArray addr;

        if (next_record(m, len, &pos, &type, &ttl, &rdpos, &rdlen) < 0) {
            return -1;
        }
        /* CNAMEs on the way are skipped; their targets' records follow in the same answer */
        if (type != qtype || rdlen != size) {
            continue;
        }
        addr = (*env)->NewByteArray(env, size);
        (*env)->SetByteArrayRegion(env, addr, 0, size, (const jbyte *) m + rdpos);
        list_add(env, records, (*env)->NewObject(env, cls, ctor, (jlong) ttl, addr));
    }
    return 0;
}

JNIEXPORT jint JNICALL FN(getAddrInfo)(JNIEnv *env, jclass c, jstring jhost, jint family, jint sockType,
        jobject addrs, jobject jerrno)
{
    struct addrinfo hints, *res, *ai;
    const char *host = (*env)->GetStringUTFChars(env, jhost, NULL);
    int rc;

    memset(&hints, 0, sizeof hints);
    hints.ai_family = family;
    hints.ai_socktype = sockType;
    rc = getaddrinfo(host, NULL, &hints, &res);
    (*env)->ReleaseStringUTFChars(env, jhost, host);
    if (rc == EAI_SYSTEM) {
        return fail_errno(env, jerrno, errno);
    } else if (rc != 0) {
        return fail(env, jerrno, rc, gai_strerror(rc));
    }
    for (ai = res; ai != NULL; ai = ai->ai_next) {
        int n = (ai->ai_family == AF_INET) ? 4 : 16;
        const void *a = (ai->ai_family == AF_INET) ? (const void *) &((struct sockaddr_in *) ai->ai_addr)->sin_addr
                : (const void *) &((struct sockaddr_in6 *) ai->ai_addr)->sin6_addr;
        jbyteArray arr = (*env)->NewByteArray(env, n);

        (*env)->SetByteArrayRegion(env, arr, 0, n, (const jbyte *) a);
        list_add(env, addrs, arr);
    }
    freeaddrinfo(res);
    return 0;
}

JNIEXPORT jint JNICALL FN(vDnsGetAddrs)(JNIEnv *env, jclass c, jobject addrs, jint timeout, jobject jerrno)
{
    jclass cls = (*env)->FindClass(env, "com/galvilio/mas/sdk/internal/VTunSocketApi$SockAddrData");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "()V");
    char line[256], text[64];
    unsigned char a[16];
    FILE *f;
    int n = 0;

    if (vtun_init_flags() & VTUN_FLAG_DISABLE_NATIVE_FALLBACK) {
        return 0;
    }
    if ((f = fopen("/etc/resolv.conf", "re")) == NULL) {
        return fail_errno(env, jerrno, errno);
    }
    while (fgets(line, sizeof line, f) != NULL) {
        int size;
        jobject obj;
        jbyteArray arr;

        if (sscanf(line, " nameserver %63s", text) != 1) {
            continue;
        }
        /* A scope suffix ("%eth0") has no place in the 16 address bytes */
        text[strcspn(text, "%")] = 0;
        size = (inet_pton(AF_INET, text, a) == 1) ? 4 : (inet_pton(AF_INET6, text, a) == 1) ? 16 : 0;
        if (size == 0) {
            continue;
        }
        obj = (*env)->NewObject(env, cls, ctor);
        arr = (*env)->NewByteArray(env, size);
        (*env)->SetByteArrayRegion(env, arr, 0, size, (const jbyte *) a);
        (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, cls, "addr", "[B"), arr);
        (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "port", "I"), 53);
        list_add(env, addrs, obj);
        n++;
    }
    fclose(f);
    return n;
}
