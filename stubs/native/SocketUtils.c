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

/* The descriptor number held by a FileDescriptor: its int field, "descriptor" on Android, "fd" on the JDK. */
JNIEXPORT jint JNICALL Java_com_galvilio_socket_SocketUtils_getFileDescriptor(JNIEnv *env, jclass c, jobject fd)
{
    jclass cls;
    jfieldID field;

    if (fd == NULL) {
        return -1;
    }
    cls = (*env)->GetObjectClass(env, fd);
    field = (*env)->GetFieldID(env, cls, "descriptor", "I");
    if (field == NULL) {
        (*env)->ExceptionClear(env);
        field = (*env)->GetFieldID(env, cls, "fd", "I");
    }
    return (*env)->GetIntField(env, fd, field);
}
