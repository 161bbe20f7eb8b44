/*
 * Stand-in for the snapshot-database functions of the profiler's native library (part of the
 * native stand-in library in stubs/native). createDatabaseImpl opens a database working in the
 * given directory (SnapshotDatabase passes its temporary directory): it makes sure the directory
 * exists and returns a handle that holds its path, or 0 when the directory can't be used.
 * deleteDatabaseImpl releases that handle. The tables themselves live on the Java side.
 *
 * Build: with the other files of stubs/native into one library (see agent.c).
 */
#include <jni.h>
#include <errno.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define J(name) Java_com_alvero_Natives_##name

typedef struct {
  char *dir;
} Database;

JNIEXPORT jlong JNICALL J(createDatabaseImpl)(JNIEnv *env, jclass cls, jstring dir) {
  if (dir == NULL) return 0;
  const char *path = (*env)->GetStringUTFChars(env, dir, NULL);
  if (path == NULL) return 0;
  struct stat st;
  int ok = (mkdir(path, 0700) == 0 || errno == EEXIST) && stat(path, &st) == 0 && S_ISDIR(st.st_mode)
      && access(path, W_OK) == 0;
  Database *db = NULL;
  if (ok) {
    db = malloc(sizeof(Database));
    if (db != NULL) {
      db->dir = strdup(path);
      if (db->dir == NULL) { free(db); db = NULL; }
    }
  }
  (*env)->ReleaseStringUTFChars(env, dir, path);
  return (jlong) (intptr_t) db;
}

JNIEXPORT void JNICALL J(deleteDatabaseImpl)(JNIEnv *env, jclass cls, jlong handle) {
  Database *db = (Database *) (intptr_t) handle;
  if (db == NULL) return;
  free(db->dir);
  free(db);
}
