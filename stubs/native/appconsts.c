/*
 * Stand-in for the game's native library "appconsts" (AppConsts.getAppLicenseKey).
 * No licence key is made here: the key is empty, so no purchase signature ever verifies.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_jp_valdefen_wcat_AppConsts_getAppLicenseKey(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "");
}
