/*
 * JNI side of DataAccess.GetDataById: reads the meaning of one entry from dataDir/contents.db,
 * table contents (id, meaning), and returns its UTF-8 bytes; an entry that is missing gives an
 * empty array.
 */
#include <jni.h>
#include <sqlite3.h>
#include <stdio.h>

JNIEXPORT jbyteArray JNICALL Java_vn_com_elnetec_cvedict_DataAccess_GetDataById(
        JNIEnv *env, jobject self, jint id, jstring dataDir) {
    const char *dir = (*env)->GetStringUTFChars(env, dataDir, NULL);
    char path[4096];
    snprintf(path, sizeof path, "%s/contents.db", dir);
    (*env)->ReleaseStringUTFChars(env, dataDir, dir);

    sqlite3 *db = NULL;
    sqlite3_stmt *stmt = NULL;
    const void *text = NULL;
    int size = 0;
    if (sqlite3_open_v2(path, &db, SQLITE_OPEN_READONLY, NULL) == SQLITE_OK
            && sqlite3_prepare_v2(db, "select meaning from contents where id = ?", -1, &stmt, NULL) == SQLITE_OK) {
        sqlite3_bind_int(stmt, 1, id);
        if (sqlite3_step(stmt) == SQLITE_ROW) {
            text = sqlite3_column_text(stmt, 0);
            size = sqlite3_column_bytes(stmt, 0);
        }
    }
    jbyteArray result = (*env)->NewByteArray(env, size);
    if (size > 0) {
        (*env)->SetByteArrayRegion(env, result, 0, size, (const jbyte *) text);
    }
    sqlite3_finalize(stmt);
    sqlite3_close(db);
    return result;
}
