/*
 * Stand-in for the renderer library jflashgen, which is not available and is not rebuilt.
 */
#include <jni.h>
