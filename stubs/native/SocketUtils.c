/*
 * Stand-in for libSocketUtils, the vendor's library behind com.galvilio.socket.SocketUtils. The
 * host has no Android networks to bind a socket to, so setNetworkForSocket only checks the socket.
 */
#include <jni.h>
#include <errno.h>
#include <sys/socket.h>

/* Returns 0 for an open socket descriptor, otherwise the errno. */
JNIEXPORT jint JNICALL Java_com_galvilio_socket_SocketUtils_setNetworkForSocket(JNIEnv *env, jclass c, jint netId,
        jint socketFd)
{
    int type;
    socklen_t len = sizeof type;

    return (getsockopt(socketFd, SOL_SOCKET, SO_TYPE, &type, &len) < 0) ? errno : 0;
}
