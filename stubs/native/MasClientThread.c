/*
 * Stands in for the vendor's libMasClientThread.so, the native MAS client run on the MasClient
 * thread. This one is only a JNI bridge: MasClientThread.run(byte[]) calls the Java engine
 * stand-in com.galvilio.stubs.MasClientEngine.run(byte[]) and returns its result.
 */
#include <jni.h>

JNIEXPORT jint JNICALL
Java_com_galvilio_mas_sdk_internal_MasClientThread_run(JNIEnv *env, jobject thiz, jbyteArray config)
{
    jclass engine = (*env)->FindClass(env, "com/galvilio/stubs/MasClientEngine");
    jmethodID run;

    if (engine == NULL) {
        return -1; /* MAS_RET_CODE_UNKNOWN, with the NoClassDefFoundError pending */
    }

    run = (*env)->GetStaticMethodID(env, engine, "run", "([B)I");
    if (run == NULL) {
        return -1;
    }

    return (*env)->CallStaticIntMethod(env, engine, run, config);
}
