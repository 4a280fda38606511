/*
 * Stands in for libNativeInterfaceImpl, the vendor's native demo test engine behind
 * NativeInterface's five natives. It is a JNI bridge: each native calls the static method of the
 * same name on the Java stand-in com.galvilio.bandwidthAggregation.DemoTestEngine (stubs/java).
 */
#include <jni.h>

#define ENGINE "com/galvilio/bandwidthAggregation/DemoTestEngine"

/* Returns the engine class, or NULL with an exception pending. */
static jclass engine(JNIEnv *env)
{
    jclass c = (*env)->FindClass(env, ENGINE);
    if (c != NULL) {
        return c;
    }
    (*env)->ExceptionClear(env);

    /* Under Robolectric the class may be visible only through the thread's context class loader. */
    jclass threadClass = (*env)->FindClass(env, "java/lang/Thread");
    jobject thread = (*env)->CallStaticObjectMethod(env, threadClass,
            (*env)->GetStaticMethodID(env, threadClass, "currentThread", "()Ljava/lang/Thread;"));
    jobject loader = (*env)->CallObjectMethod(env, thread,
            (*env)->GetMethodID(env, threadClass, "getContextClassLoader", "()Ljava/lang/ClassLoader;"));
    if (loader == NULL) {
        return (*env)->FindClass(env, ENGINE);
    }
    jclass loaderClass = (*env)->FindClass(env, "java/lang/ClassLoader");
    jstring name = (*env)->NewStringUTF(env, "com.galvilio.bandwidthAggregation.DemoTestEngine");
    return (jclass) (*env)->CallObjectMethod(env, loader,
            (*env)->GetMethodID(env, loaderClass, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;"), name);
}

/* The engine's static method, or NULL with an exception pending. */
static jmethodID method(JNIEnv *env, jclass c, const char *name, const char *sig)
{
    return (c == NULL) ? NULL : (*env)->GetStaticMethodID(env, c, name, sig);
}

JNIEXPORT jint JNICALL Java_com_galvilio_bandwidthAggregation_NativeInterface_setMasRateLimit(
        JNIEnv *env, jclass cls, jstring ctrlSock, jint hostId, jint ifaceType, jint down, jint up)
{
    jclass c = engine(env);
    jmethodID m = method(env, c, "setMasRateLimit", "(Ljava/lang/String;IIII)I");
    return (m == NULL) ? -1 : (*env)->CallStaticIntMethod(env, c, m, ctrlSock, hostId, ifaceType, down, up);
}

JNIEXPORT void JNICALL Java_com_galvilio_bandwidthAggregation_NativeInterface_stopTest(JNIEnv *env, jclass cls)
{
    jclass c = engine(env);
    jmethodID m = method(env, c, "stopTest", "()V");
    if (m != NULL) {
        (*env)->CallStaticVoidMethod(env, c, m);
    }
}

JNIEXPORT jstring JNICALL Java_com_galvilio_bandwidthAggregation_NativeInterface_startDownloadTest(
        JNIEnv *env, jclass cls, jstring host, jint port, jint socketMode, jint socketTag, jint count)
{
    jclass c = engine(env);
    jmethodID m = method(env, c, "startDownloadTest", "(Ljava/lang/String;IIII)Ljava/lang/String;");
    return (m == NULL) ? NULL : (*env)->CallStaticObjectMethod(env, c, m, host, port, socketMode, socketTag, count);
}

JNIEXPORT jstring JNICALL Java_com_galvilio_bandwidthAggregation_NativeInterface_startVideoStreamTest(
        JNIEnv *env, jclass cls, jstring host, jint port, jint socketMode, jint socketTag, jint segmentLength)
{
    jclass c = engine(env);
    jmethodID m = method(env, c, "startVideoStreamTest", "(Ljava/lang/String;IIII)Ljava/lang/String;");
    return (m == NULL) ? NULL : (*env)->CallStaticObjectMethod(env, c, m, host, port, socketMode, socketTag, segmentLength);
}

JNIEXPORT jstring JNICALL Java_com_galvilio_bandwidthAggregation_NativeInterface_getStats(JNIEnv *env, jclass cls)
{
    jclass c = engine(env);
    jmethodID m = method(env, c, "getStats", "()Ljava/lang/String;");
    return (m == NULL) ? NULL : (*env)->CallStaticObjectMethod(env, c, m);
}
