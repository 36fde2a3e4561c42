/*
 * Stand-in for the native game engine (libngine.so). The real engine renders the game; this one
 * prints each call it receives from NgineActivity, with its arguments, one line per call.
 */
#include <jni.h>
#include <stdio.h>

#define ENGINE(name) JNIEXPORT void JNICALL Java_com_nornelin_okeypro_NgineActivity_##name

static void print_string(JNIEnv *env, jstring s)
{
	const char *chars = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	printf(" %s", chars ? chars : "null");
	if (chars)
		(*env)->ReleaseStringUTFChars(env, s, chars);
}

static void print_floats(JNIEnv *env, jfloatArray array)
{
	jsize n = (*env)->GetArrayLength(env, array);
	jfloat *values = (*env)->GetFloatArrayElements(env, array, NULL);
	printf(" [");
	for (jsize i = 0; i < n; i++)
		printf(i ? " %g" : "%g", values[i]);
	printf("]");
	(*env)->ReleaseFloatArrayElements(env, array, values, JNI_ABORT);
}

static void end_line(void)
{
	printf("\n");
	fflush(stdout);
}

ENGINE(nativeInit)(JNIEnv *env, jobject self, jstring model, jstring language)
{
	printf("ngine: nativeInit");
	print_string(env, model);
	print_string(env, language);
	end_line();
}

ENGINE(nativeSurfaceCreate)(JNIEnv *env, jobject self)
{
	printf("ngine: nativeSurfaceCreate");
	end_line();
}

ENGINE(nativeSurfaceContextDestroyed)(JNIEnv *env, jobject self)
{
	printf("ngine: nativeSurfaceContextDestroyed");
	end_line();
}

ENGINE(nativeSurfaceChanged)(JNIEnv *env, jobject self, jint width, jint height)
{
	printf("ngine: nativeSurfaceChanged %d %d", width, height);
	end_line();
}

ENGINE(nativeRender)(JNIEnv *env, jobject self)
{
	printf("ngine: nativeRender");
	end_line();
}

ENGINE(nativePluginHandleThreadSafe)(JNIEnv *env, jobject self, jstring name, jstring json)
{
	printf("ngine: nativePluginHandleThreadSafe");
	print_string(env, name);
	print_string(env, json);
	end_line();
}

ENGINE(nativeTouch)(JNIEnv *env, jobject self, jint code, jint touchIndex, jintArray ids,
		jfloatArray xs, jfloatArray ys, jfloatArray pressures)
{
	jsize n = (*env)->GetArrayLength(env, ids);
	jint *values = (*env)->GetIntArrayElements(env, ids, NULL);
	printf("ngine: nativeTouch %d %d [", code, touchIndex);
	for (jsize i = 0; i < n; i++)
		printf(i ? " %d" : "%d", values[i]);
	printf("]");
	(*env)->ReleaseIntArrayElements(env, ids, values, JNI_ABORT);
	print_floats(env, xs);
	print_floats(env, ys);
	print_floats(env, pressures);
	end_line();
}

ENGINE(nativeAccelerometer)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat z)
{
	printf("ngine: nativeAccelerometer %g %g %g", x, y, z);
	end_line();
}

ENGINE(nativeGyroscope)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat z)
{
	printf("ngine: nativeGyroscope %g %g %g", x, y, z);
	end_line();
}
