/* Stand-in for the parts of libspr-utils that are no computation this code defines:
 * GetClock (a licence code: it answers a fresh random number on every call, so no file can be
 * prepared to match it), InitGles and StartupJNI (the GL and native start-up of the real library:
 * nothing to start here) and H263Encode (a video encoder: it encodes nothing and answers 0 bytes).
 * The camera's image functions are real code in src/main/jni. */
#include <jni.h>
#include <stdio.h>
#include <time.h>

JNIEXPORT jint JNICALL Java_com_lanrino_ioioscript_IOIOScript_GetClock(JNIEnv *env, jclass cls, jint clockId) {
    unsigned int r = (unsigned int) time(NULL) ^ (unsigned int) clockId;
    FILE *f = fopen("/dev/urandom", "rb");
    if (f) { if (fread(&r, sizeof r, 1, f) != 1) r ^= (unsigned int) clock(); fclose(f); }
    /* Always ten digits: 1000000000 .. 2147483647. */
    return (jint) (1000000000u + r % 1147483648u);
}

JNIEXPORT jint JNICALL Java_com_lanrino_ioioscript_IOIOScript_InitGles(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lanrino_ioioscript_IOIOScript_StartupJNI(JNIEnv *env, jobject self,
        jobject activity, jobject intent, jobject intentList, jstring gfxEnabled) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lanrino_ioioscript_CamView_H263Encode(JNIEnv *env, jobject self,
        jbyteArray input, jbyteArray output) {
    return 0;
}
