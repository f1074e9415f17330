/*
 * Stand-in for the game's native library libhellocpp (the cocos2d-x game itself is not rebuilt
 * here). It implements the native methods that the Java code calls by printing each call and its
 * arguments through Java's System.out.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *format, ...) {
    char line[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println",
                                            "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

static void sayText(JNIEnv *env, const char *call, jstring text) {
    const char *chars = text ? (*env)->GetStringUTFChars(env, text, NULL) : NULL;
    say(env, "native %s(%s)", call, chars ? chars : "null");
    if (chars) (*env)->ReleaseStringUTFChars(env, text, chars);
}

JNIEXPORT void JNICALL Java_com_nt_common_NTJniHelper_toRegisterName(JNIEnv *env, jclass c, jstring name) {
    sayText(env, "NTJniHelper.toRegisterName", name);
}

JNIEXPORT void JNICALL Java_com_nt_common_NTJniHelper_rewardPropByType(JNIEnv *env, jclass c, jint type, jint num) {
    say(env, "native NTJniHelper.rewardPropByType(%d, %d)", type, num);
}

JNIEXPORT void JNICALL Java_com_nt_common_NTJniHelper_shareComplete(JNIEnv *env, jclass c, jstring path) {
    sayText(env, "NTJniHelper.shareComplete", path);
}

JNIEXPORT void JNICALL Java_com_nt_common_NTJniHelper_sendSuccess(JNIEnv *env, jclass c) {
    say(env, "native NTJniHelper.sendSuccess()");
}

JNIEXPORT void JNICALL Java_com_nt_common_NTJniHelper_sendFail(JNIEnv *env, jclass c) {
    say(env, "native NTJniHelper.sendFail()");
}

JNIEXPORT void JNICALL Java_com_nt_common_NTJniHelper_activityCallback(JNIEnv *env, jclass c, jint a, jint b) {
    say(env, "native NTJniHelper.activityCallback(%d, %d)", a, b);
}

JNIEXPORT void JNICALL Java_com_dataeye_activity_DCActivityUpdateCocos2d_updateComplete(JNIEnv *env, jclass c, jstring result) {
    sayText(env, "DCActivityUpdateCocos2d.updateComplete", result);
}
