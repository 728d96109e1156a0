/*
 * JNI bridge for vn.com.elnetec.cvedict.zinnia.ZinniaHelper on the libzinnia C API.
 * Native handles are zinnia pointers cast to jlong.
 */
#include <jni.h>
#include <stdint.h>
#include <zinnia.h>

#define FN(name) Java_vn_com_elnetec_cvedict_zinnia_ZinniaHelper_##name
#define PTR(type, h) ((type *)(intptr_t)(h))
#define HANDLE(p) ((jlong)(intptr_t)(p))

JNIEXPORT jlong JNICALL FN(recognizerNew)(JNIEnv *env, jclass cls)
{
	return HANDLE(zinnia_recognizer_new());
}

JNIEXPORT jint JNICALL FN(recognizerOpen)(JNIEnv *env, jclass cls, jlong recognizer, jstring modelFile)
{
	const char *path;
	jint status;

	if (modelFile == NULL)
		return 0;
	path = (*env)->GetStringUTFChars(env, modelFile, NULL);
	if (path == NULL)
		return 0;
	status = zinnia_recognizer_open(PTR(zinnia_recognizer_t, recognizer), path);
	(*env)->ReleaseStringUTFChars(env, modelFile, path);
	return status;
}

JNIEXPORT jlong JNICALL FN(recognizerClassify)(JNIEnv *env, jclass cls, jlong recognizer, jlong character, jlong nbest)
{
	return HANDLE(zinnia_recognizer_classify(PTR(zinnia_recognizer_t, recognizer),
	                                         PTR(zinnia_character_t, character), (size_t)nbest));
}

JNIEXPORT void JNICALL FN(characterSetWidth)(JNIEnv *env, jclass cls, jlong character, jlong width)
{
	zinnia_character_set_width(PTR(zinnia_character_t, character), (size_t)width);
}

JNIEXPORT void JNICALL FN(characterSetHeight)(JNIEnv *env, jclass cls, jlong character, jlong height)
{
	zinnia_character_set_height(PTR(zinnia_character_t, character), (size_t)height);
}

JNIEXPORT void JNICALL FN(characterClear)(JNIEnv *env, jclass cls, jlong character)
{
	zinnia_character_clear(PTR(zinnia_character_t, character));
}

JNIEXPORT jlong JNICALL FN(characterNew)(JNIEnv *env, jclass cls)
{
	return HANDLE(zinnia_character_new());
}

JNIEXPORT jint JNICALL FN(characterAdd)(JNIEnv *env, jclass cls, jlong character, jlong stroke, jint x, jint y)
{
	return zinnia_character_add(PTR(zinnia_character_t, character), (size_t)stroke, x, y);
}

JNIEXPORT jlong JNICALL FN(resultSize)(JNIEnv *env, jclass cls, jlong result)
{
	return (jlong)zinnia_result_size(PTR(zinnia_result_t, result));
}

JNIEXPORT jfloat JNICALL FN(resultScore)(JNIEnv *env, jclass cls, jlong result, jlong index)
{
	return zinnia_result_score(PTR(zinnia_result_t, result), (size_t)index);
}

JNIEXPORT jstring JNICALL FN(resultValue)(JNIEnv *env, jclass cls, jlong result, jlong index)
{
	const char *value = zinnia_result_value(PTR(zinnia_result_t, result), (size_t)index);

	return value == NULL ? NULL : (*env)->NewStringUTF(env, value);
}
