/*
 * Stand-in for libSimpleLog, the vendor's logging library that the virtual socket libraries
 * load first. Nothing here logs; the library only has to load.
 */
#include <jni.h>
