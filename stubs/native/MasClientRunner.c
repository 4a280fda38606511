/*
 * Stand-in for libMasClientRunner, the vendor's native MAS client engine. The engine here is the
 * Java stand-in reached through libMasClientThread; this library only has to load.
 */
#include <jni.h>
