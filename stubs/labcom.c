/* Stand-in for the app's native Qt library (liblabcom.so), which no registry serves: it receives
   nanoactivity.permissionResult and writes the permission and its status to the Android log. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_org_zalririx_helpers_nanoactivity_permissionResult(JNIEnv *env, jclass cls, jint permission, jint status)
{
  char text[64];
  snprintf(text, sizeof text, "permissionResult %d status %d", (int) permission, (int) status);
  jclass log = (*env)->FindClass(env, "android/util/Log");
  jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
  (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "labcom"), (*env)->NewStringUTF(env, text));
}
