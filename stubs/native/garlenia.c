/*
 * Stand-in for the game's native library "garlenia" (StartActivity.encryptMessage).
 * A plain stand-in cipher, not the game's: each byte XOR the key byte at the same place, the key repeated.
 */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL Java_jp_valdefen_wcat_StartActivity_encryptMessage(JNIEnv *env, jobject self, jbyteArray data, jbyteArray key)
{
	jsize n = (*env)->GetArrayLength(env, data);
	jsize k = (*env)->GetArrayLength(env, key);
	jbyte *d = (*env)->GetByteArrayElements(env, data, NULL);
	jbyte *kb = (*env)->GetByteArrayElements(env, key, NULL);
	jbyteArray out = (*env)->NewByteArray(env, n);
	jbyte *o = (*env)->GetByteArrayElements(env, out, NULL);
	for (jsize i = 0; i < n; i++)
		o[i] = k > 0 ? (jbyte) (d[i] ^ kb[i % k]) : d[i];
	(*env)->ReleaseByteArrayElements(env, out, o, 0);
	(*env)->ReleaseByteArrayElements(env, key, kb, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
	return out;
}
