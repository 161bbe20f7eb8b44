/*
 * Stand-in for the heap storage of the profiler's native library (part of the native stand-in
 * library in stubs/native). It implements the JNI functions of com.alvero.Natives that hold the
 * per-object tables of a memory snapshot while HeapSnapshot2 and HeapSnapshot load and use it:
 * references, array lengths, generations, CRCs, object ids, primitive data positions, allocation
 * sites, depth to the GC roots; the strong reachability walk (fStrong); and the reading of the
 * object id file that OidStorage writes.
 *
 * createStorage's first argument is the name the caller gives the storage (Natives declares it as
 * fileName); this stand-in keeps everything in memory and does not read it. It is no licence
 * function: those (natives.c) always refuse.
 *
 * The references of an object are slots 0..count-1: slot 0 is its class. setRefs takes triples
 * (object, value, slot); an object of 0 reserves: it sets the slot count of object value to slot,
 * keeping the slots already set.
 *
 * Build: with the other files of stubs/native into one library (see agent.c).
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
  int limit;
  int *refCount;
  int **refs;
  int *arrayLength;
  int *generation;
  int *crc;
  int *depth;
  jlong *primitive;
  jlong *oid;
  int *allocFrame;
  int *allocTrn;
  jlong *allocTime;
} Storage;

#define J(name) Java_com_alvero_Natives_##name
#define S(handle) ((Storage *) (intptr_t) (handle))
#define IN(s, id) ((id) > 0 && (id) < (s)->limit)

JNIEXPORT jlong JNICALL J(createStorage)(JNIEnv *env, jclass cls, jstring token, jint objectCount) {
  (void) cls;
  (void) env; (void) token; /* the name the caller gives the storage; this stand-in keeps it in memory */
  if (objectCount < 0) return 0;
  Storage *s = calloc(1, sizeof(Storage));
  int n = objectCount + 1;
  s->limit = n;
  s->refCount = calloc(n, sizeof(int));
  s->refs = calloc(n, sizeof(int *));
  s->arrayLength = malloc(n * sizeof(int));
  s->generation = calloc(n, sizeof(int));
  s->crc = calloc(n, sizeof(int));
  s->depth = malloc(n * sizeof(int));
  s->primitive = calloc(n, sizeof(jlong));
  s->oid = calloc(n, sizeof(jlong));
  s->allocFrame = calloc(n, sizeof(int));
  s->allocTrn = calloc(n, sizeof(int));
  s->allocTime = calloc(n, sizeof(jlong));
  for (int i = 0; i < n; i++) {
    s->arrayLength[i] = -1;
    s->depth[i] = -1;
  }
  return (jlong) (intptr_t) s;
}

JNIEXPORT void JNICALL J(deleteStorage)(JNIEnv *env, jclass cls, jlong handle) {
  (void) env; (void) cls;
  Storage *s = S(handle);
  if (!s) return;
  for (int i = 0; i < s->limit; i++) free(s->refs[i]);
  free(s->refs); free(s->refCount); free(s->arrayLength); free(s->generation); free(s->crc);
  free(s->depth); free(s->primitive); free(s->oid); free(s->allocFrame); free(s->allocTrn);
  free(s->allocTime);
  free(s);
}

/* Sets the slot count of an object, keeping the slots below the new count. */
static void resize(Storage *s, int id, int count) {
  if (!IN(s, id) || count < 0) return;
  int *refs = realloc(s->refs[id], (count ? count : 1) * sizeof(int));
  if (!refs) return;
  for (int i = s->refCount[id]; i < count; i++) refs[i] = 0;
  s->refs[id] = refs;
  s->refCount[id] = count;
}

static void setRef(Storage *s, int id, int slot, int value) {
  if (!IN(s, id) || slot < 0) return;
  if (slot >= s->refCount[id]) resize(s, id, slot + 1);
  s->refs[id][slot] = value;
}

JNIEXPORT void JNICALL J(setRefs)(JNIEnv *env, jclass cls, jlong handle, jintArray ids, jintArray values,
    jintArray slots, jint count) {
  (void) cls;
  Storage *s = S(handle);
  jint *id = (*env)->GetIntArrayElements(env, ids, NULL);
  jint *value = (*env)->GetIntArrayElements(env, values, NULL);
  jint *slot = (*env)->GetIntArrayElements(env, slots, NULL);
  for (int i = 0; i < count; i++) {
    if (id[i] == 0) resize(s, value[i], slot[i]);
    else setRef(s, id[i], slot[i], value[i]);
  }
  (*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
  (*env)->ReleaseIntArrayElements(env, values, value, JNI_ABORT);
  (*env)->ReleaseIntArrayElements(env, slots, slot, JNI_ABORT);
}

JNIEXPORT jint JNICALL J(getRefCountImpl)(JNIEnv *env, jclass cls, jlong handle, jint id) {
  (void) env; (void) cls;
  Storage *s = S(handle);
  return IN(s, id) ? s->refCount[id] : 0;
}

JNIEXPORT jint JNICALL J(getRefImpl)(JNIEnv *env, jclass cls, jlong handle, jint id, jint slot) {
  (void) env; (void) cls;
  Storage *s = S(handle);
  return IN(s, id) && slot >= 0 && slot < s->refCount[id] ? s->refs[id][slot] : 0;
}

JNIEXPORT void JNICALL J(setRefImpl)(JNIEnv *env, jclass cls, jlong handle, jint id, jint value, jint slot) {
  (void) env; (void) cls;
  setRef(S(handle), id, slot, value);
}

JNIEXPORT void JNICALL J(setNewRefCount)(JNIEnv *env, jclass cls, jlong handle, jint id, jint count) {
  (void) env; (void) cls;
  resize(S(handle), id, count);
}

/* Tables of one int or one long per object: setters take (ids, values, count). */
#define INT_TABLE(setter, getter, field)                                                           \
  JNIEXPORT void JNICALL J(setter)(JNIEnv *env, jclass cls, jlong handle, jintArray ids,        \
      jintArray values, jint count) {                                                              \
    (void) cls;                                                                                    \
    Storage *s = S(handle);                                                                        \
    jint *id = (*env)->GetIntArrayElements(env, ids, NULL);                                        \
    jint *value = (*env)->GetIntArrayElements(env, values, NULL);                                  \
    for (int i = 0; i < count; i++) if (IN(s, id[i])) s->field[id[i]] = value[i];                  \
    (*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);                                      \
    (*env)->ReleaseIntArrayElements(env, values, value, JNI_ABORT);                                \
  }                                                                                                \
  JNIEXPORT jint JNICALL J(getter)(JNIEnv *env, jclass cls, jlong handle, jint id) {            \
    (void) env; (void) cls;                                                                        \
    Storage *s = S(handle);                                                                        \
    return IN(s, id) ? s->field[id] : (jint) 0;                                                    \
  }

#define LONG_TABLE(setter, getter, field)                                                          \
  JNIEXPORT void JNICALL J(setter)(JNIEnv *env, jclass cls, jlong handle, jintArray ids,        \
      jlongArray values, jint count) {                                                             \
    (void) cls;                                                                                    \
    Storage *s = S(handle);                                                                        \
    jint *id = (*env)->GetIntArrayElements(env, ids, NULL);                                        \
    jlong *value = (*env)->GetLongArrayElements(env, values, NULL);                                \
    for (int i = 0; i < count; i++) if (IN(s, id[i])) s->field[id[i]] = value[i];                 \
    (*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);                                      \
    (*env)->ReleaseLongArrayElements(env, values, value, JNI_ABORT);                               \
  }                                                                                                \
  JNIEXPORT jlong JNICALL J(getter)(JNIEnv *env, jclass cls, jlong handle, jint id) {           \
    (void) env; (void) cls;                                                                        \
    Storage *s = S(handle);                                                                        \
    return IN(s, id) ? s->field[id] : (jlong) 0;                                                   \
  }

JNIEXPORT jint JNICALL J(getArrayLengthImpl)(JNIEnv *env, jclass cls, jlong handle, jint id) {
  (void) env; (void) cls;
  Storage *s = S(handle);
  return IN(s, id) ? s->arrayLength[id] : -1;
}

JNIEXPORT void JNICALL J(setArrayLengths)(JNIEnv *env, jclass cls, jlong handle, jintArray ids,
    jintArray values, jint count) {
  (void) cls;
  Storage *s = S(handle);
  jint *id = (*env)->GetIntArrayElements(env, ids, NULL);
  jint *value = (*env)->GetIntArrayElements(env, values, NULL);
  for (int i = 0; i < count; i++) if (IN(s, id[i])) s->arrayLength[id[i]] = value[i];
  (*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
  (*env)->ReleaseIntArrayElements(env, values, value, JNI_ABORT);
}

INT_TABLE(setGenerations, getGenerationImpl, generation)
INT_TABLE(setCRC32, getCRC32, crc)
LONG_TABLE(setOIDs, getOIDImpl, oid)
LONG_TABLE(setPrimitiveDataPositions, getPrimitiveDataPositionImpl, primitive)

JNIEXPORT void JNICALL J(setAllocatorImpl)(JNIEnv *env, jclass cls, jlong handle, jint id, jint frame, jint trn,
    jlong timestampMs) {
  (void) env; (void) cls;
  Storage *s = S(handle);
  if (!IN(s, id)) return;
  s->allocFrame[id] = frame;
  s->allocTrn[id] = trn;
  s->allocTime[id] = timestampMs;
}

JNIEXPORT jint JNICALL J(getAllocatorFrameImpl)(JNIEnv *env, jclass cls, jlong handle, jint id) {
  (void) env; (void) cls;
  Storage *s = S(handle);
  return IN(s, id) ? s->allocFrame[id] : 0;
}

JNIEXPORT jint JNICALL J(getAllocatorTrnImpl)(JNIEnv *env, jclass cls, jlong handle, jint id) {
  (void) env; (void) cls;
  Storage *s = S(handle);
  return IN(s, id) ? s->allocTrn[id] : 0;
}

JNIEXPORT jlong JNICALL J(getAllocatorTimestampMs)(JNIEnv *env, jclass cls, jlong handle, jint id) {
  (void) env; (void) cls;
  Storage *s = S(handle);
  return IN(s, id) ? s->allocTime[id] : 0;
}

JNIEXPORT jstring JNICALL J(getStorageStatisticsImpl)(JNIEnv *env, jclass cls, jlong handle) {
  (void) cls;
  Storage *s = S(handle);
  long long refs = 0, arrays = 0;
  for (int i = 1; i < s->limit; i++) {
    refs += s->refCount[i];
    if (s->arrayLength[i] >= 0) arrays++;
  }
  char text[128];
  snprintf(text, sizeof(text), "objects=%d refs=%lld arrays=%lld", s->limit - 1, refs, arrays);
  return (*env)->NewStringUTF(env, text);
}

/* The object ids that OidStorage wrote, little-endian longs. */
JNIEXPORT void JNICALL J(readLongArrayFromFile)(JNIEnv *env, jclass cls, jstring fileName, jlongArray output) {
  (void) cls;
  const char *name = (*env)->GetStringUTFChars(env, fileName, NULL);
  FILE *f = fopen(name, "rb");
  (*env)->ReleaseStringUTFChars(env, fileName, name);
  jsize n = (*env)->GetArrayLength(env, output);
  jlong *values = (*env)->GetLongArrayElements(env, output, NULL);
  jsize read = 0;
  unsigned char b[8];
  while (f && read < n && fread(b, 1, 8, f) == 8) {
    unsigned long long v = 0;
    for (int i = 7; i >= 0; i--) v = (v << 8) | b[i];
    values[read++] = (jlong) v;
  }
  if (f) fclose(f);
  (*env)->ReleaseLongArrayElements(env, output, values, 0);
  if (read < n) {
    jclass ex = (*env)->FindClass(env, "java/io/IOException");
    if (ex) (*env)->ThrowNew(env, ex, "Cannot read the object id file");
  }
}

/* Breadth-first from the roots; a root has depth 0, an unreached object -1. */
JNIEXPORT void JNICALL J(calculateDepthToGcRoot)(JNIEnv *env, jclass cls, jlong handle, jintArray roots) {
  (void) cls;
  Storage *s = S(handle);
  int *queue = malloc(s->limit * sizeof(int));
  int head = 0, tail = 0;
  for (int i = 0; i < s->limit; i++) s->depth[i] = -1;
  jsize n = (*env)->GetArrayLength(env, roots);
  jint *root = (*env)->GetIntArrayElements(env, roots, NULL);
  for (int i = 0; i < n; i++) {
    if (IN(s, root[i]) && s->depth[root[i]] < 0) {
      s->depth[root[i]] = 0;
      queue[tail++] = root[i];
    }
  }
  (*env)->ReleaseIntArrayElements(env, roots, root, JNI_ABORT);
  while (head < tail) {
    int v = queue[head++];
    for (int i = 0; i < s->refCount[v]; i++) {
      int w = s->refs[v][i];
      if (IN(s, w) && s->depth[w] < 0) {
        s->depth[w] = s->depth[v] + 1;
        queue[tail++] = w;
      }
    }
  }
  free(queue);
}

JNIEXPORT jint JNICALL J(getDepthToGcRootImpl)(JNIEnv *env, jclass cls, jlong handle, jint id) {
  (void) env; (void) cls;
  Storage *s = S(handle);
  return IN(s, id) ? s->depth[id] : -1;
}

/*
 * Marks in reached every object reachable from the objects set in start, itself included, without
 * following the referent slots of reference classes (pairs of class id and slot) and the slot
 * skipSlot of the object skipObject.
 */
JNIEXPORT void JNICALL J(fStrong)(JNIEnv *env, jclass cls, jlong handle, jintArray start, jintArray reached,
    jintArray skipped, jint skipObject, jint skipSlot) {
  (void) cls;
  Storage *s = S(handle);
  jsize words = (*env)->GetArrayLength(env, start);
  jint *from = (*env)->GetIntArrayElements(env, start, NULL);
  jint *mark = (*env)->GetIntArrayElements(env, reached, NULL);
  jsize pairCount = (*env)->GetArrayLength(env, skipped) / 2;
  jint *pairs = (*env)->GetIntArrayElements(env, skipped, NULL);
  int *skipSlotOfClass = calloc(s->limit, sizeof(int));
  for (int i = 0; i < pairCount; i++) {
    if (IN(s, pairs[2 * i])) skipSlotOfClass[pairs[2 * i]] = pairs[2 * i + 1];
  }
  int *stack = malloc(s->limit * sizeof(int));
  int size = 0;
  for (int id = 1; id < s->limit && (id >> 5) < words; id++) {
    if ((from[id >> 5] & (1u << (id & 31))) && !(mark[id >> 5] & (1u << (id & 31)))) {
      mark[id >> 5] |= (jint) (1u << (id & 31));
      stack[size++] = id;
    }
  }
  while (size > 0) {
    int v = stack[--size];
    int classId = s->refCount[v] > 0 ? s->refs[v][0] : 0;
    int skip = IN(s, classId) ? skipSlotOfClass[classId] : 0;
    for (int i = 0; i < s->refCount[v]; i++) {
      if (i > 0 && i == skip) continue;
      if (v == skipObject && i == skipSlot) continue;
      int w = s->refs[v][i];
      if (!IN(s, w) || (w >> 5) >= words || (mark[w >> 5] & (1u << (w & 31)))) continue;
      mark[w >> 5] |= (jint) (1u << (w & 31));
      stack[size++] = w;
    }
  }
  free(stack);
  free(skipSlotOfClass);
  (*env)->ReleaseIntArrayElements(env, skipped, pairs, JNI_ABORT);
  (*env)->ReleaseIntArrayElements(env, start, from, JNI_ABORT);
  (*env)->ReleaseIntArrayElements(env, reached, mark, 0);
}
