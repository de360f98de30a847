/* Stand-in for the native library adrcommon behind com.sellalor.common.NativeCall.
 * It decodes nothing: it hands back the SIP server host:port and the HTTP path from the
 * environment settings NETCALL_SIP_SERVER and NETCALL_HTTP_PATH, and points at this machine
 * when they are not set. */
#include <jni.h>
#include <stdlib.h>

static jstring setting(JNIEnv *env, const char *name, const char *fallback) {
	const char *value = getenv(name);
	return (*env)->NewStringUTF(env, value && *value ? value : fallback);
}

JNIEXPORT jstring JNICALL Java_com_sellalor_common_NativeCall_getVosServerPath(JNIEnv *env, jclass cls) {
	return setting(env, "NETCALL_SIP_SERVER", "127.0.0.1:5060");
}

JNIEXPORT jstring JNICALL Java_com_sellalor_common_NativeCall_getHttpServerPath(JNIEnv *env, jclass cls) {
	return setting(env, "NETCALL_HTTP_PATH", "netcall/");
}
