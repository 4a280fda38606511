/*
 * Stand-in for libPerfTest, the vendor's native demo test engine. The engine here is the Java
 * stand-in reached through libNativeInterfaceImpl; this library only has to load.
 */
#include <jni.h>
