/*
 * Stand-in for the app's missing native library "pasyonis" (BaseActivity.getPasyonisString()).
 * It hides nothing: it hands back the request-signing key of the local configuration, read from
 * the PASYONIS_KEY environment variable, which the backend stand-in reads too.
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL Java_com_renvovia_BaseActivity_getPasyonisString(JNIEnv *env, jobject self) {
    const char *key = getenv("PASYONIS_KEY");
    return (*env)->NewStringUTF(env, key ? key : "");
}
