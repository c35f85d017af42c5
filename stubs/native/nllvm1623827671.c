/* Stand-in for the phone maker's id-service native library (libnllvm1623827671.so),
 * built so that System.loadLibrary("nllvm1623827671") succeeds in tests. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
