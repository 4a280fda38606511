/*
 * Stand-in for libVTunSocket, the vendor's virtual (MAS tunnel) socket library behind
 * com.galvilio.mas.sdk.internal.VTunSocketApi. There is no MAS tunnel here, so every virtual
 * socket takes the native-fallback path as a plain OS socket: UDP, and TCP for protocols 6 and
 * 231. Sockets are dual-stack IPv6 where the host allows it, with IPv4 as v4-mapped addresses.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <sys/ioctl.h>
#include <sys/socket.h>
#include <sys/time.h>

#define FN(name) Java_com_galvilio_mas_sdk_internal_VTunSocketApi_##name

/* VTunSocketInitFlags */
#define VTUN_FLAG_DISABLED 0x01
#define VTUN_FLAG_DISABLE_NATIVE_FALLBACK 0x02

/* java.net.SocketOptions ids */
#define J_TCP_NODELAY 0x0001
#define J_IP_TOS 0x0003
#define J_SO_REUSEADDR 0x0004
#define J_SO_KEEPALIVE 0x0008
#define J_SO_REUSEPORT 0x000E
#define J_SO_BROADCAST 0x0020
#define J_SO_LINGER 0x0080
#define J_SO_SNDBUF 0x1001
#define J_SO_RCVBUF 0x1002
#define J_SO_OOBINLINE 0x1003
#define J_SO_TIMEOUT 0x1006

#define MAX_FD 65536
#define MAX_READ 65536

static int init_flags = 0;

/* The socket tag of each descriptor handed out. */
static int tags[MAX_FD];

/* Read by the Dns stand-in, which has no other way to see initTunSock's flags. */
int vtun_get_init_flags(void)
{
    return init_flags;
}

/* Fills the optional Errno and returns -1. */
static jint fail(JNIEnv *env, jobject jerrno, int err)
{
    if (jerrno != NULL) {
        char buf[256];
        const char *name = strerrorname_np(err), *desc = strerrordesc_np(err);
        jclass cls = (*env)->GetObjectClass(env, jerrno);

        snprintf(buf, sizeof buf, "%s: %s", name ? name : "Unknown", desc ? desc : "Unknown error");
        (*env)->SetIntField(env, jerrno, (*env)->GetFieldID(env, cls, "errno", "I"), err);
        (*env)->SetObjectField(env, jerrno, (*env)->GetFieldID(env, cls, "errnoString", "Ljava/lang/String;"),
                (*env)->NewStringUTF(env, buf));
    }
    return -1;
}

static jint result(JNIEnv *env, jobject jerrno, int ret)
{
    return (ret < 0) ? fail(env, jerrno, errno) : ret;
}

static void set_int(JNIEnv *env, jobject obj, int value)
{
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "value", "I"), value);
}

/* Builds the address for fd's family from 4 or 16 address bytes; returns 0 or an errno. */
static int to_sockaddr(JNIEnv *env, int fd, jbyteArray addr, int port, struct sockaddr_storage *ss, socklen_t *len)
{
    unsigned char a[16];
    int family;
    socklen_t flen = sizeof family;
    jsize n = (addr != NULL) ? (*env)->GetArrayLength(env, addr) : 0;

    if (getsockopt(fd, SOL_SOCKET, SO_DOMAIN, &family, &flen) < 0) {
        return errno;
    }
    if (n != 4 && n != 16) {
        return EINVAL;
    }
    (*env)->GetByteArrayRegion(env, addr, 0, n, (jbyte *) a);
    memset(ss, 0, sizeof *ss);

    if (family == AF_INET6) {
        struct sockaddr_in6 *s6 = (struct sockaddr_in6 *) ss;

        s6->sin6_family = AF_INET6;
        s6->sin6_port = htons(port);
        if (n == 16) {
            memcpy(&s6->sin6_addr, a, 16);
        } else if (a[0] | a[1] | a[2] | a[3]) {
            s6->sin6_addr.s6_addr[10] = s6->sin6_addr.s6_addr[11] = 0xff;
            memcpy(&s6->sin6_addr.s6_addr[12], a, 4);
        }
        /* 0.0.0.0 stays the IPv6 wildcard, so a wildcard-bound socket reaches both families */
        *len = sizeof *s6;
    } else {
        struct sockaddr_in *s4 = (struct sockaddr_in *) ss;

        if (n == 16) {
            if (!IN6_IS_ADDR_V4MAPPED((struct in6_addr *) a)) {
                return EAFNOSUPPORT;
            }
            memmove(a, a + 12, 4);
        }
        s4->sin_family = AF_INET;
        s4->sin_port = htons(port);
        memcpy(&s4->sin_addr, a, 4);
        *len = sizeof *s4;
    }
    return 0;
}

/* Stores the address (v4-mapped ones as 4 bytes) and port in a SockAddrData. */
static void set_sockaddr(JNIEnv *env, jobject obj, const struct sockaddr_storage *ss)
{
    const unsigned char *a;
    int n, port;
    jbyteArray arr;
    jclass cls;

    if (ss->ss_family == AF_INET6) {
        const struct sockaddr_in6 *s6 = (const struct sockaddr_in6 *) ss;

        a = s6->sin6_addr.s6_addr;
        n = 16;
        port = ntohs(s6->sin6_port);
        if (IN6_IS_ADDR_V4MAPPED(&s6->sin6_addr)) {
            a += 12;
            n = 4;
        }
    } else {
        const struct sockaddr_in *s4 = (const struct sockaddr_in *) ss;

        a = (const unsigned char *) &s4->sin_addr;
        n = 4;
        port = ntohs(s4->sin_port);
    }
    arr = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, arr, 0, n, (const jbyte *) a);
    cls = (*env)->GetObjectClass(env, obj);
    (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, cls, "addr", "[B"), arr);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "port", "I"), port);
}

static jint create_socket(JNIEnv *env, jobject jerrno, int type)
{
    int fd, off = 0;

    if (init_flags & VTUN_FLAG_DISABLED) {
        return fail(env, jerrno, ENETDOWN);
    }
    fd = socket(AF_INET6, type | SOCK_CLOEXEC, 0);
    if (fd >= 0) {
        setsockopt(fd, IPPROTO_IPV6, IPV6_V6ONLY, &off, sizeof off);
    } else {
        fd = socket(AF_INET, type | SOCK_CLOEXEC, 0);
    }
    if (fd < 0) {
        return fail(env, jerrno, errno);
    }
    if (fd >= MAX_FD) {
        close(fd);
        return fail(env, jerrno, EMFILE);
    }
    tags[fd] = 0;
    return fd;
}

JNIEXPORT jint JNICALL FN(initTunSock)(JNIEnv *env, jclass c, jstring dataDir, jint flags)
{
    init_flags = flags;
    return 0;
}

JNIEXPORT jint JNICALL FN(createUdpSocket)(JNIEnv *env, jclass c, jobject jerrno)
{
    return create_socket(env, jerrno, SOCK_DGRAM);
}

JNIEXPORT jint JNICALL FN(createTcpSocket)(JNIEnv *env, jclass c, jint protocol, jobject jerrno)
{
    if (protocol != IPPROTO_TCP && protocol != 231) {
        return fail(env, jerrno, EPROTONOSUPPORT);
    }
    return create_socket(env, jerrno, SOCK_STREAM);
}

JNIEXPORT jint JNICALL FN(bind)(JNIEnv *env, jclass c, jint fd, jbyteArray addr, jint port, jobject jerrno)
{
    struct sockaddr_storage ss;
    socklen_t len;
    int err = to_sockaddr(env, fd, addr, port, &ss, &len);

    return err ? fail(env, jerrno, err) : result(env, jerrno, bind(fd, (struct sockaddr *) &ss, len));
}

JNIEXPORT jint JNICALL FN(connectTimeout)(JNIEnv *env, jclass c, jint fd, jbyteArray addr, jint port,
        jint timeoutMs, jobject jerrno)
{
    struct sockaddr_storage ss;
    socklen_t len;
    int err, flags, ret;

    if (init_flags & VTUN_FLAG_DISABLE_NATIVE_FALLBACK) {
        return fail(env, jerrno, ENETUNREACH);
    }
    if ((err = to_sockaddr(env, fd, addr, port, &ss, &len)) != 0) {
        return fail(env, jerrno, err);
    }
    if (timeoutMs <= 0) {
        return result(env, jerrno, connect(fd, (struct sockaddr *) &ss, len));
    }

    flags = fcntl(fd, F_GETFL);
    fcntl(fd, F_SETFL, flags | O_NONBLOCK);
    ret = connect(fd, (struct sockaddr *) &ss, len);
    err = (ret < 0) ? errno : 0;
    if (err == EINPROGRESS) {
        struct pollfd p = { fd, POLLOUT, 0 };
        socklen_t elen = sizeof err;

        ret = poll(&p, 1, timeoutMs);
        if (ret == 0) {
            err = ETIMEDOUT;
        } else if (ret < 0) {
            err = errno;
        } else {
            getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &elen);
        }
    }
    fcntl(fd, F_SETFL, flags);
    return err ? fail(env, jerrno, err) : 0;
}

JNIEXPORT jint JNICALL FN(connect)(JNIEnv *env, jclass c, jint fd, jbyteArray addr, jint port, jobject jerrno)
{
    return FN(connectTimeout)(env, c, fd, addr, port, 0, jerrno);
}

JNIEXPORT jint JNICALL FN(disconnect)(JNIEnv *env, jclass c, jint fd, jobject jerrno)
{
    struct sockaddr sa = { .sa_family = AF_UNSPEC };

    return result(env, jerrno, connect(fd, &sa, sizeof sa));
}

JNIEXPORT jint JNICALL FN(close)(JNIEnv *env, jclass c, jint fd, jobject jerrno)
{
    if (fd >= 0 && fd < MAX_FD) {
        tags[fd] = 0;
    }
    /* Wakes up any thread still blocked in a receive on this socket */
    shutdown(fd, SHUT_RDWR);
    return result(env, jerrno, close(fd));
}

JNIEXPORT jint JNICALL FN(shutdown)(JNIEnv *env, jclass c, jint fd, jint how, jobject jerrno)
{
    return result(env, jerrno, shutdown(fd, (how == 0) ? SHUT_RD : SHUT_WR));
}

static jlong send_data(JNIEnv *env, jint fd, jbyteArray data, jint offset, jint length,
        const struct sockaddr_storage *to, socklen_t tolen, jobject jerrno)
{
    char *buf;
    ssize_t ret;

    if (init_flags & VTUN_FLAG_DISABLE_NATIVE_FALLBACK) {
        return fail(env, jerrno, ENETUNREACH);
    }
    if (length < 0) {
        length = (*env)->GetArrayLength(env, data) - offset;
    }
    buf = malloc(length + 1);
    (*env)->GetByteArrayRegion(env, data, offset, length, (jbyte *) buf);
    ret = sendto(fd, buf, length, MSG_NOSIGNAL, (const struct sockaddr *) to, tolen);
    free(buf);
    return (ret < 0) ? fail(env, jerrno, errno) : ret;
}

JNIEXPORT jlong JNICALL FN(send)(JNIEnv *env, jclass c, jint fd, jbyteArray data, jint offset, jint length,
        jobject jerrno)
{
    return send_data(env, fd, data, offset, length, NULL, 0, jerrno);
}

JNIEXPORT jlong JNICALL FN(sendTo)(JNIEnv *env, jclass c, jint fd, jbyteArray data, jbyteArray addr, jint port,
        jobject jerrno)
{
    struct sockaddr_storage ss;
    socklen_t len;
    int err = to_sockaddr(env, fd, addr, port, &ss, &len);

    return err ? fail(env, jerrno, err) : send_data(env, fd, data, 0, -1, &ss, len, jerrno);
}

static jlong recv_data(JNIEnv *env, jint fd, jbyteArray data, jobject from, int flags, jobject jerrno)
{
    struct sockaddr_storage ss;
    socklen_t sslen = sizeof ss;
    jsize n = (*env)->GetArrayLength(env, data);
    char *buf = malloc(n + 1);
    ssize_t ret;

    memset(&ss, 0, sizeof ss);
    ret = recvfrom(fd, buf, n, flags, (struct sockaddr *) &ss, &sslen);
    if (ret < 0) {
        free(buf);
        return fail(env, jerrno, errno);
    }
    (*env)->SetByteArrayRegion(env, data, 0, (ret < n) ? ret : n, (jbyte *) buf);
    free(buf);
    set_sockaddr(env, from, &ss);
    return ret;
}

JNIEXPORT jlong JNICALL FN(recvFrom)(JNIEnv *env, jclass c, jint fd, jbyteArray data, jobject from, jobject jerrno)
{
    return recv_data(env, fd, data, from, 0, jerrno);
}

JNIEXPORT jlong JNICALL FN(peekData)(JNIEnv *env, jclass c, jint fd, jbyteArray data, jobject from, jobject jerrno)
{
    return recv_data(env, fd, data, from, MSG_PEEK, jerrno);
}

JNIEXPORT jint JNICALL FN(read)(JNIEnv *env, jclass c, jint fd, jbyteArray data, jint offset, jint length,
        jobject jerrno)
{
    char *buf;
    ssize_t ret;

    if (length > MAX_READ) {
        length = MAX_READ;
    }
    buf = malloc(length + 1);
    ret = recv(fd, buf, length, 0);
    if (ret > 0) {
        (*env)->SetByteArrayRegion(env, data, offset, ret, (jbyte *) buf);
    }
    free(buf);
    return (ret < 0) ? fail(env, jerrno, errno) : ret;
}

JNIEXPORT jint JNICALL FN(available)(JNIEnv *env, jclass c, jint fd, jobject jerrno)
{
    int n = 0;

    return (ioctl(fd, FIONREAD, &n) < 0) ? fail(env, jerrno, errno) : n;
}

JNIEXPORT jint JNICALL FN(getLocalSockAddr)(JNIEnv *env, jclass c, jint fd, jobject sockAddr, jobject jerrno)
{
    struct sockaddr_storage ss;
    socklen_t len = sizeof ss;

    if (getsockname(fd, (struct sockaddr *) &ss, &len) < 0) {
        return fail(env, jerrno, errno);
    }
    set_sockaddr(env, sockAddr, &ss);
    return 0;
}

JNIEXPORT jint JNICALL FN(getRemoteSockAddr)(JNIEnv *env, jclass c, jint fd, jobject sockAddr, jobject jerrno)
{
    struct sockaddr_storage ss;
    socklen_t len = sizeof ss;

    if (getpeername(fd, (struct sockaddr *) &ss, &len) < 0) {
        return fail(env, jerrno, errno);
    }
    set_sockaddr(env, sockAddr, &ss);
    return 0;
}

JNIEXPORT jint JNICALL FN(getMultiCastTTL)(JNIEnv *env, jclass c, jint fd, jobject ttl, jobject jerrno)
{
    int value = 0;
    socklen_t len = sizeof value;

    if (getsockopt(fd, IPPROTO_IP, IP_MULTICAST_TTL, &value, &len) < 0) {
        return fail(env, jerrno, errno);
    }
    set_int(env, ttl, value);
    return 0;
}

JNIEXPORT jint JNICALL FN(setMultiCastTTL)(JNIEnv *env, jclass c, jint fd, jint ttl, jobject jerrno)
{
    return result(env, jerrno, setsockopt(fd, IPPROTO_IP, IP_MULTICAST_TTL, &ttl, sizeof ttl));
}

/* Maps a java.net.SocketOptions id to a level and name; returns 0 or ENOPROTOOPT. */
static int map_option(int id, int *level, int *name)
{
    *level = SOL_SOCKET;
    switch (id) {
    case J_TCP_NODELAY: *level = IPPROTO_TCP; *name = TCP_NODELAY; break;
    case J_IP_TOS: *level = IPPROTO_IP; *name = IP_TOS; break;
    case J_SO_REUSEADDR: *name = SO_REUSEADDR; break;
    case J_SO_KEEPALIVE: *name = SO_KEEPALIVE; break;
    case J_SO_REUSEPORT: *name = SO_REUSEPORT; break;
    case J_SO_BROADCAST: *name = SO_BROADCAST; break;
    case J_SO_LINGER: *name = SO_LINGER; break;
    case J_SO_SNDBUF: *name = SO_SNDBUF; break;
    case J_SO_RCVBUF: *name = SO_RCVBUF; break;
    case J_SO_OOBINLINE: *name = SO_OOBINLINE; break;
    /* A receive past the timeout then fails with EAGAIN */
    case J_SO_TIMEOUT: *name = SO_RCVTIMEO; break;
    default: return ENOPROTOOPT;
    }
    return 0;
}

JNIEXPORT jint JNICALL FN(getSocketOption)(JNIEnv *env, jclass c, jint fd, jint optID, jobject value, jobject jerrno)
{
    int level, name, v = 0;
    struct timeval tv;
    struct linger l;
    socklen_t len;

    if (map_option(optID, &level, &name)) {
        return fail(env, jerrno, ENOPROTOOPT);
    }
    if (optID == J_SO_TIMEOUT) {
        len = sizeof tv;
        if (getsockopt(fd, level, name, &tv, &len) < 0) {
            return fail(env, jerrno, errno);
        }
        v = tv.tv_sec * 1000 + tv.tv_usec / 1000;
    } else if (optID == J_SO_LINGER) {
        len = sizeof l;
        if (getsockopt(fd, level, name, &l, &len) < 0) {
            return fail(env, jerrno, errno);
        }
        v = l.l_onoff ? l.l_linger : -1;
    } else {
        len = sizeof v;
        if (getsockopt(fd, level, name, &v, &len) < 0) {
            return fail(env, jerrno, errno);
        }
    }
    set_int(env, value, v);
    return 0;
}

JNIEXPORT jint JNICALL FN(setSocketOption)(JNIEnv *env, jclass c, jint fd, jint optID, jint value, jobject jerrno)
{
    int level, name;

    if (map_option(optID, &level, &name)) {
        return fail(env, jerrno, ENOPROTOOPT);
    }
    if (optID == J_SO_TIMEOUT) {
        struct timeval tv = { value / 1000, (value % 1000) * 1000 };

        return result(env, jerrno, setsockopt(fd, level, name, &tv, sizeof tv));
    }
    if (optID == J_SO_LINGER) {
        struct linger l = { value >= 0, (value >= 0) ? value : 0 };

        return result(env, jerrno, setsockopt(fd, level, name, &l, sizeof l));
    }
    return result(env, jerrno, setsockopt(fd, level, name, &value, sizeof value));
}

JNIEXPORT jint JNICALL FN(getSocketTag)(JNIEnv *env, jclass c, jint fd, jobject tag, jobject jerrno)
{
    if (fd < 0 || fd >= MAX_FD || fcntl(fd, F_GETFD) < 0) {
        return fail(env, jerrno, EBADF);
    }
    set_int(env, tag, tags[fd]);
    return 0;
}

JNIEXPORT jint JNICALL FN(setSocketTag)(JNIEnv *env, jclass c, jint fd, jint tag, jobject jerrno)
{
    if (fd < 0 || fd >= MAX_FD || fcntl(fd, F_GETFD) < 0) {
        return fail(env, jerrno, EBADF);
    }
    tags[fd] = tag;
    return 0;
}
