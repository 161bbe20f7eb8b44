/*
 * Stand-in for the dominator computation of the profiler's native library (part of the native
 * stand-in library in stubs/native). It implements the JNI functions of com.alvero.Natives that
 * compute immediate dominators of a memory snapshot's object graph:
 *
 *   computeDominatorsImpl(input, output, idom, runDc, storage, sortedRoots, reachableWords)
 *     reads the object graph from the snapshot storage (through Natives.getRefCountImpl and
 *     Natives.getRefImpl, so it does not depend on the storage layout), marks every object that
 *     is reachable from the roots in reachableWords, writes the graph to the input file, calls
 *     runDc.run() (DominatorRunner.run, which runs Natives.dc here or in a child JVM through
 *     "Main -dc"), and reads the result file back; getDominatorImpl then answers from it.
 *   dc(input, output, algorithm, tmpDir)
 *     reads the input file, computes the dominator tree with the semi-NCA algorithm (every
 *     algorithm name gives the same tree) and writes the output file. Returns 0 on success.
 *
 * Files hold native-endian 32-bit ints.
 *   input:  limit, rootCount, roots..., then for each id 1..limit-1: refCount, refs...
 *   output: limit, then idom of each id 0..limit-1 (0: a root, unreachable, or id 0)
 *
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux, with the other
 * files of stubs/native, into target/native/lib<name>.so.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
  int limit;
  int *start;   /* start[id]..start[id+1]-1 index into refs; size limit + 1 */
  int *refs;
  int rootCount;
  int *roots;
} Graph;

static void freeGraph(Graph *g) {
  free(g->start);
  free(g->refs);
  free(g->roots);
  memset(g, 0, sizeof(*g));
}

/* Immediate dominators by semi-NCA over the graph; idom has limit entries. Returns 0 on success. */
static int computeIdom(const Graph *g, int *idom) {
  int n = g->limit;
  /* dfs numbers: 1 is the virtual root that points at every GC root; 0 means not visited */
  int *pre = calloc(n, sizeof(int));
  int *vert = malloc((size_t) (n + 2) * sizeof(int));
  int *parent = malloc((size_t) (n + 2) * sizeof(int));
  int *stackNode = malloc((size_t) (n + 2) * sizeof(int));
  int *stackEdge = malloc((size_t) (n + 2) * sizeof(int));
  if (!pre || !vert || !parent || !stackNode || !stackEdge) return 1;

  int count = 1;
  vert[1] = 0;
  parent[1] = 0;
  for (int r = 0; r < g->rootCount; r++) {
    int root = g->roots[r];
    if (root <= 0 || root >= n || pre[root]) continue;
    pre[root] = ++count;
    vert[count] = root;
    parent[count] = 1;
    int sp = 0;
    stackNode[sp] = root;
    stackEdge[sp] = g->start[root];
    while (sp >= 0) {
      int v = stackNode[sp];
      if (stackEdge[sp] >= g->start[v + 1]) {
        sp--;
        continue;
      }
      int w = g->refs[stackEdge[sp]++];
      if (w <= 0 || w >= n || pre[w]) continue;
      pre[w] = ++count;
      vert[count] = w;
      parent[count] = pre[v];
      sp++;
      stackNode[sp] = w;
      stackEdge[sp] = g->start[w];
    }
  }
  free(stackEdge);

  /* predecessors in dfs numbers */
  int *predStart = calloc((size_t) count + 2, sizeof(int));
  for (int k = 2; k <= count; k++) {
    int v = vert[k];
    for (int e = g->start[v]; e < g->start[v + 1]; e++) {
      int w = g->refs[e];
      if (w > 0 && w < n && pre[w]) predStart[pre[w] + 1]++;
    }
  }
  char *isRoot = calloc((size_t) n, 1);
  for (int r = 0; r < g->rootCount; r++) {
    int root = g->roots[r];
    if (root > 0 && root < n && !isRoot[root]) {
      isRoot[root] = 1; /* the virtual root precedes every GC root */
      predStart[pre[root] + 1]++;
    }
  }
  for (int k = 1; k <= count + 1; k++) predStart[k] += predStart[k - 1];
  int *pred = malloc((size_t) predStart[count + 1] * sizeof(int) + sizeof(int));
  int *fill = stackNode;
  memcpy(fill, predStart, (size_t) (count + 1) * sizeof(int));
  for (int k = 2; k <= count; k++) {
    int v = vert[k];
    for (int e = g->start[v]; e < g->start[v + 1]; e++) {
      int w = g->refs[e];
      if (w > 0 && w < n && pre[w]) pred[fill[pre[w]]++] = k;
    }
  }
  for (int root = 1; root < n; root++) {
    if (isRoot[root]) pred[fill[pre[root]]++] = 1;
  }
  free(isRoot);

  int *semi = malloc((size_t) (count + 2) * sizeof(int));
  int *label = malloc((size_t) (count + 2) * sizeof(int));
  int *anc = malloc((size_t) (count + 2) * sizeof(int));
  int *dom = malloc((size_t) (count + 2) * sizeof(int));
  int *stack = malloc((size_t) (count + 2) * sizeof(int));
  for (int k = 1; k <= count; k++) {
    semi[k] = k;
    label[k] = k;
    anc[k] = parent[k];
    dom[k] = parent[k];
  }
  for (int k = count; k >= 2; k--) {
    semi[k] = parent[k];
    for (int e = predStart[k]; e < fill[k]; e++) {
      int v = pred[e];
      int u;
      if (anc[v] < k + 1) {
        u = label[v];
      } else {
        int sp = 0;
        int x = v;
        do {
          stack[sp++] = x;
          x = anc[x];
        } while (anc[x] >= k + 1);
        int p = x;
        int pLabel = label[p];
        while (sp > 0) {
          x = stack[--sp];
          anc[x] = anc[p];
          if (semi[pLabel] < semi[label[x]]) label[x] = pLabel;
          else pLabel = label[x];
          p = x;
        }
        u = label[x];
      }
      if (semi[u] < semi[k]) semi[k] = semi[u];
    }
  }
  for (int k = 2; k <= count; k++) {
    int d = dom[k];
    while (d > semi[k]) d = dom[d];
    dom[k] = d;
  }

  memset(idom, 0, (size_t) n * sizeof(int));
  for (int k = 2; k <= count; k++) idom[vert[k]] = vert[dom[k]];

  free(pre); free(vert); free(parent); free(stackNode); free(predStart); free(pred);
  free(semi); free(label); free(anc); free(dom); free(stack);
  return 0;
}

static int readInts(FILE *f, int *to, size_t n) {
  return fread(to, sizeof(int), n, f) == n ? 0 : 1;
}

static int readGraph(const char *path, Graph *g) {
  memset(g, 0, sizeof(*g));
  FILE *f = fopen(path, "rb");
  if (!f) return 1;
  int rc = 2;
  if (readInts(f, &g->limit, 1) || g->limit <= 0 || readInts(f, &g->rootCount, 1) || g->rootCount < 0) goto done;
  g->roots = malloc((size_t) g->rootCount * sizeof(int) + sizeof(int));
  g->start = calloc((size_t) g->limit + 1, sizeof(int));
  if (!g->roots || !g->start || readInts(f, g->roots, g->rootCount)) goto done;
  size_t cap = 1024, used = 0;
  g->refs = malloc(cap * sizeof(int));
  for (int id = 1; id < g->limit; id++) {
    int c;
    g->start[id] = (int) used;
    if (readInts(f, &c, 1) || c < 0) goto done;
    while (used + c > cap) {
      cap *= 2;
      g->refs = realloc(g->refs, cap * sizeof(int));
    }
    if (readInts(f, g->refs + used, c)) goto done;
    used += c;
  }
  g->start[g->limit] = (int) used;
  rc = 0;
done:
  fclose(f);
  if (rc) freeGraph(g);
  return rc;
}

static int writeGraph(const char *path, const Graph *g) {
  FILE *f = fopen(path, "wb");
  if (!f) return 1;
  int ok = fwrite(&g->limit, sizeof(int), 1, f) == 1
      && fwrite(&g->rootCount, sizeof(int), 1, f) == 1
      && fwrite(g->roots, sizeof(int), g->rootCount, f) == (size_t) g->rootCount;
  for (int id = 1; ok && id < g->limit; id++) {
    int c = g->start[id + 1] - g->start[id];
    ok = fwrite(&c, sizeof(int), 1, f) == 1 && fwrite(g->refs + g->start[id], sizeof(int), c, f) == (size_t) c;
  }
  return (fclose(f) == 0 && ok) ? 0 : 1;
}

static int dominators(const char *input, const char *output) {
  Graph g;
  int rc = readGraph(input, &g);
  if (rc) return rc;
  int *idom = malloc((size_t) g.limit * sizeof(int));
  if (!idom || computeIdom(&g, idom)) {
    freeGraph(&g);
    free(idom);
    return 4;
  }
  FILE *f = fopen(output, "wb");
  rc = 3;
  if (f) {
    int ok = fwrite(&g.limit, sizeof(int), 1, f) == 1 && fwrite(idom, sizeof(int), g.limit, f) == (size_t) g.limit;
    rc = (fclose(f) == 0 && ok) ? 0 : 3;
  }
  free(idom);
  freeGraph(&g);
  return rc;
}

JNIEXPORT jint JNICALL Java_com_alvero_Natives_dc(JNIEnv *env, jclass cls, jstring input, jstring output,
    jstring algorithm, jstring tmpDir) {
  (void) cls; (void) algorithm; (void) tmpDir;
  if (!input || !output) return 5;
  const char *in = (*env)->GetStringUTFChars(env, input, NULL);
  const char *out = (*env)->GetStringUTFChars(env, output, NULL);
  int rc = dominators(in, out);
  (*env)->ReleaseStringUTFChars(env, input, in);
  (*env)->ReleaseStringUTFChars(env, output, out);
  return rc;
}

/* results by storage handle, for getDominatorImpl */
typedef struct Result {
  jlong storage;
  int limit;
  int *idom;
  struct Result *next;
} Result;

static Result *results;

static void putResult(jlong storage, int limit, int *idom) {
  Result *r;
  for (r = results; r && r->storage != storage; r = r->next) {}
  if (!r) {
    r = calloc(1, sizeof(Result));
    r->storage = storage;
    r->next = results;
    results = r;
  }
  free(r->idom);
  r->limit = limit;
  r->idom = idom;
}

JNIEXPORT jint JNICALL Java_com_alvero_Natives_getDominatorImpl(JNIEnv *env, jclass cls, jlong storage, jint id) {
  (void) env; (void) cls;
  for (Result *r = results; r; r = r->next) {
    if (r->storage == storage) return id >= 0 && id < r->limit ? r->idom[id] : 0;
  }
  return 0;
}

static void throwRuntime(JNIEnv *env, const char *message) {
  jclass ex = (*env)->FindClass(env, "java/lang/RuntimeException");
  if (ex) (*env)->ThrowNew(env, ex, message);
}

JNIEXPORT void JNICALL Java_com_alvero_Natives_computeDominatorsImpl(JNIEnv *env, jclass cls, jstring input,
    jstring output, jstring idomPath, jobject runDc, jlong storage, jintArray sortedRoots, jintArray reachableWords) {
  (void) idomPath;
  jmethodID refCount = (*env)->GetStaticMethodID(env, cls, "getRefCountImpl", "(JI)I");
  jmethodID ref = (*env)->GetStaticMethodID(env, cls, "getRefImpl", "(JII)I");
  if (!refCount || !ref) return;
  jint wordCount = (*env)->GetArrayLength(env, reachableWords);
  Graph g;
  memset(&g, 0, sizeof(g));
  g.limit = wordCount * 32;
  g.rootCount = (*env)->GetArrayLength(env, sortedRoots);
  g.roots = malloc((size_t) g.rootCount * sizeof(int) + sizeof(int));
  (*env)->GetIntArrayRegion(env, sortedRoots, 0, g.rootCount, g.roots);

  /* collects the references of every object reachable from the roots, in id order */
  int n = g.limit;
  int *count = calloc((size_t) n + 1, sizeof(int));
  int **lists = calloc((size_t) n + 1, sizeof(int *));
  int *queue = malloc((size_t) n * sizeof(int) + sizeof(int));
  char *seen = calloc((size_t) n + 1, 1);
  int head = 0, tail = 0;
  for (int r = 0; r < g.rootCount; r++) {
    int root = g.roots[r];
    if (root > 0 && root < n && !seen[root]) {
      seen[root] = 1;
      queue[tail++] = root;
    }
  }
  while (head < tail) {
    int v = queue[head++];
    int c = (*env)->CallStaticIntMethod(env, cls, refCount, storage, v);
    if ((*env)->ExceptionCheck(env)) goto fail;
    if (c < 0) c = 0;
    lists[v] = malloc((size_t) c * sizeof(int) + sizeof(int));
    for (int i = 0; i < c; i++) {
      int w = (*env)->CallStaticIntMethod(env, cls, ref, storage, v, i);
      if ((*env)->ExceptionCheck(env)) goto fail;
      lists[v][count[v]++] = w;
      if (w > 0 && w < n && !seen[w]) {
        seen[w] = 1;
        queue[tail++] = w;
      }
    }
  }
  g.start = calloc((size_t) n + 1, sizeof(int));
  size_t total = 0;
  for (int id = 0; id < n; id++) total += count[id];
  g.refs = malloc(total * sizeof(int) + sizeof(int));
  size_t used = 0;
  for (int id = 1; id < n; id++) {
    g.start[id] = (int) used;
    if (count[id]) memcpy(g.refs + used, lists[id], (size_t) count[id] * sizeof(int));
    used += count[id];
  }
  g.start[n] = (int) used;

  jint *words = (*env)->GetIntArrayElements(env, reachableWords, NULL);
  for (int id = 1; id < n; id++) {
    if (seen[id]) words[id >> 5] |= (jint) (1u << (id & 31));
  }
  (*env)->ReleaseIntArrayElements(env, reachableWords, words, 0);

  const char *in = (*env)->GetStringUTFChars(env, input, NULL);
  int rc = writeGraph(in, &g);
  (*env)->ReleaseStringUTFChars(env, input, in);
  if (rc) {
    throwRuntime(env, "Cannot write the dominator input file");
    goto fail;
  }

  jclass runnable = (*env)->GetObjectClass(env, runDc);
  jmethodID run = (*env)->GetMethodID(env, runnable, "run", "()V");
  if (!run) goto fail;
  (*env)->CallVoidMethod(env, runDc, run);
  if ((*env)->ExceptionCheck(env)) goto fail;

  const char *out = (*env)->GetStringUTFChars(env, output, NULL);
  FILE *f = fopen(out, "rb");
  (*env)->ReleaseStringUTFChars(env, output, out);
  int limit = 0;
  int *idom = NULL;
  if (f) {
    if (!readInts(f, &limit, 1) && limit == n) {
      idom = malloc((size_t) n * sizeof(int));
      if (readInts(f, idom, n)) {
        free(idom);
        idom = NULL;
      }
    }
    fclose(f);
  }
  if (!idom) {
    throwRuntime(env, "Cannot read the dominator output file");
    goto fail;
  }
  putResult(storage, n, idom);

fail:
  for (int id = 0; id < n; id++) free(lists[id]);
  free(lists);
  free(count);
  free(queue);
  free(seen);
  freeGraph(&g);
}
