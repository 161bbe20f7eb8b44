/*
 * Stand-in for the profiler agent's native library (not the product's own library). It provides
 * the JNI functions of com.alvero.Natives that the UI calls on Linux: process queries from /proc,
 * the single-instance mutex, free-port search, method-pattern matching, startup-option checks and
 * the log file. The licence functions (matchHostId, tryToken, getEvalID, decipherAM) always refuse.
 * Windows-only functions (registry, elevation) answer "not available".
 *
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *          -o target/native/libyjpagent.so stubs/native/natives.c
 */
#include <jni.h>
#include <ctype.h>
#include <errno.h>
#include <fcntl.h>
#include <netinet/in.h>
#include <pwd.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/file.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <sys/types.h>
#include <sys/utsname.h>
#include <signal.h>
#include <time.h>
#include <unistd.h>

#define J(name) Java_com_alvero_Natives_##name

static void throwNew(JNIEnv *env, const char *cls, const char *msg) {
  jclass c = (*env)->FindClass(env, cls);
  if (c != NULL) (*env)->ThrowNew(env, c, msg);
}

static jstring str(JNIEnv *env, const char *s) {
  return s == NULL ? NULL : (*env)->NewStringUTF(env, s);
}

/* reads a whole small file; returns length or -1. buf is NUL-terminated. */
static int readFile(const char *path, char *buf, int size) {
  int fd = open(path, O_RDONLY);
  if (fd < 0) return -1;
  int n = 0, r;
  while (n < size - 1 && (r = read(fd, buf + n, size - 1 - n)) > 0) n += r;
  close(fd);
  buf[n] = 0;
  return n;
}

static const char *homeDir(void) {
  const char *h = getenv("HOME");
  if (h == NULL) {
    struct passwd *pw = getpwuid(getuid());
    h = pw != NULL ? pw->pw_dir : "/tmp";
  }
  return h;
}

/* ---- host and licence ---- */

JNIEXPORT jstring JNICALL J(getHostId)(JNIEnv *env, jclass c) {
  char buf[128];
  if (readFile("/etc/machine-id", buf, sizeof buf) <= 0) {
    gethostname(buf, sizeof buf);
  }
  buf[strcspn(buf, "\r\n")] = 0;
  return str(env, buf);
}

JNIEXPORT jstring JNICALL J(getHostName)(JNIEnv *env, jclass c) {
  char buf[256];
  if (gethostname(buf, sizeof buf) != 0) strcpy(buf, "localhost");
  buf[sizeof buf - 1] = 0;
  return str(env, buf);
}

JNIEXPORT jboolean JNICALL J(matchHostId)(JNIEnv *env, jclass c, jstring hostId, jboolean verify) {
  return JNI_FALSE; /* refuses: no license is bound to this machine */
}

JNIEXPORT jstring JNICALL J(getEvalID)(JNIEnv *env, jclass c) {
  throwNew(env, "com/alvero/util/CleanupException", "Evaluation keys cannot be requested from this build");
  return NULL;
}

/* 0: not a token (text wrapped in the key markers AM...MA is a key, checked by decipherAM);
   2: an invalid token. No token is ever valid (1): every license server is refused. */
JNIEXPORT jint JNICALL J(tryToken)(JNIEnv *env, jclass c, jstring token) {
  const char *t = (*env)->GetStringUTFChars(env, token, NULL);
  char alnum[256];
  size_t n = 0;
  for (const char *p = t; *p && n < sizeof alnum - 1; p++) {
    if (isalnum((unsigned char)*p)) alnum[n++] = *p;
  }
  alnum[n] = 0;
  (*env)->ReleaseStringUTFChars(env, token, t);
  int isKey = n > 4 && strncmp(alnum, "AM", 2) == 0 && strcmp(alnum + n - 2, "MA") == 0;
  return isKey ? 0 : 2;
}

JNIEXPORT jstring JNICALL J(decipherAM)(JNIEnv *env, jclass c, jbyteArray bytes, jboolean verbose) {
  throwNew(env, "java/lang/IllegalStateException", "the license key cannot be deciphered by this build");
  return NULL;
}

/* ---- machine ---- */

JNIEXPORT jboolean JNICALL J(is64BitMachine)(JNIEnv *env, jclass c) {
  struct utsname u;
  return uname(&u) == 0 && strstr(u.machine, "64") != NULL;
}

JNIEXPORT jstring JNICALL J(getPlatform)(JNIEnv *env, jclass c) {
  struct utsname u;
  char buf[128];
  if (uname(&u) != 0) return str(env, "linux");
  snprintf(buf, sizeof buf, "%s-%s", u.sysname, u.machine);
  for (char *p = buf; *p; p++) *p = tolower((unsigned char)*p);
  return str(env, buf);
}

JNIEXPORT jlong JNICALL J(getSystemPhysicalMemorySize)(JNIEnv *env, jclass c) {
  return (jlong)sysconf(_SC_PHYS_PAGES) * (jlong)sysconf(_SC_PAGESIZE);
}

JNIEXPORT jlong JNICALL J(getTimeNsForTracing)(JNIEnv *env, jclass c) {
  struct timespec ts;
  clock_gettime(CLOCK_MONOTONIC, &ts);
  return (jlong)ts.tv_sec * 1000000000LL + ts.tv_nsec;
}

JNIEXPORT jboolean JNICALL J(isAdministrator)(JNIEnv *env, jclass c) {
  return geteuid() == 0;
}

JNIEXPORT jstring JNICALL J(getDefaultTaDir)(JNIEnv *env, jclass c) {
  const char *t = getenv("TMPDIR");
  return str(env, t != NULL && *t ? t : "/tmp");
}

/* ---- this process ---- */

JNIEXPORT jint JNICALL J(getPid)(JNIEnv *env, jclass c) {
  return (jint)getpid();
}

static int mutexFd = -1;

/* Marks this process as a running UI: a shared lock on ~/.yjp/.ui-mutex, held until exit, so an
   installer or updater can tell (with a non-blocking exclusive lock) whether a UI is running. */
JNIEXPORT void JNICALL J(createMutex)(JNIEnv *env, jclass c) {
  char path[4096];
  if (mutexFd >= 0) return;
  snprintf(path, sizeof path, "%s/.yjp", homeDir());
  mkdir(path, 0755);
  snprintf(path, sizeof path, "%s/.yjp/.ui-mutex", homeDir());
  mutexFd = open(path, O_RDWR | O_CREAT, 0644);
  if (mutexFd >= 0) flock(mutexFd, LOCK_SH | LOCK_NB);
}

static char logPath[4096];

JNIEXPORT jstring JNICALL J(getLogFilePath)(JNIEnv *env, jclass c) {
  if (!logPath[0]) {
    char dir[4096];
    snprintf(dir, sizeof dir, "%s/.yjp", homeDir());
    mkdir(dir, 0755);
    snprintf(dir, sizeof dir, "%s/.yjp/log", homeDir());
    mkdir(dir, 0755);
    snprintf(logPath, sizeof logPath, "%s/ui-%d.log", dir, (int)getpid());
  }
  return str(env, logPath);
}

JNIEXPORT void JNICALL J(messageToLogFile)(JNIEnv *env, jclass c, jstring msg) {
  if (msg == NULL) return;
  jstring p = J(getLogFilePath)(env, c);
  (*env)->DeleteLocalRef(env, p);
  const char *m = (*env)->GetStringUTFChars(env, msg, NULL);
  if (m == NULL) return;
  FILE *f = fopen(logPath, "a");
  if (f != NULL) {
    fputs(m, f);
    size_t len = strlen(m);
    if (len == 0 || m[len - 1] != '\n') fputc('\n', f); /* one message a line */
    fclose(f);
  }
  (*env)->ReleaseStringUTFChars(env, msg, m);
}

/* ---- other processes, from /proc ---- */

JNIEXPORT jboolean JNICALL J(isLivePid)(JNIEnv *env, jclass c, jint pid) {
  return pid > 0 && (kill(pid, 0) == 0 || errno == EPERM);
}

JNIEXPORT jstring JNICALL J(getCommandLineByPid)(JNIEnv *env, jclass c, jint pid) {
  char path[64], buf[65536];
  snprintf(path, sizeof path, "/proc/%d/cmdline", pid);
  int n = readFile(path, buf, sizeof buf);
  if (n < 0) return str(env, ""); /* a process gone meanwhile: its command line is unknown */
  while (n > 0 && buf[n - 1] == 0) n--;
  for (int i = 0; i < n; i++) if (buf[i] == 0) buf[i] = ' ';
  buf[n] = 0;
  return str(env, buf);
}

JNIEXPORT jstring JNICALL J(getProcessPathByPid)(JNIEnv *env, jclass c, jint pid) {
  char path[64], buf[4096];
  snprintf(path, sizeof path, "/proc/%d/exe", pid);
  ssize_t n = readlink(path, buf, sizeof buf - 1);
  if (n < 0) return NULL;
  buf[n] = 0;
  return str(env, buf);
}

JNIEXPORT jstring JNICALL J(getProcessOwner)(JNIEnv *env, jclass c, jint pid) {
  char path[64];
  struct stat st;
  snprintf(path, sizeof path, "/proc/%d", pid);
  if (stat(path, &st) != 0) return NULL;
  struct passwd *pw = getpwuid(st.st_uid);
  if (pw != NULL) return str(env, pw->pw_name);
  char buf[32];
  snprintf(buf, sizeof buf, "%u", (unsigned)st.st_uid);
  return str(env, buf);
}

/* 32 or 64 from the ELF class of the process's executable; 0 when unknown */
JNIEXPORT jint JNICALL J(getProcessType)(JNIEnv *env, jclass c, jint pid) {
  char path[64];
  unsigned char h[5];
  snprintf(path, sizeof path, "/proc/%d/exe", pid);
  int fd = open(path, O_RDONLY);
  if (fd < 0) return 0;
  int n = read(fd, h, 5);
  close(fd);
  if (n != 5 || h[0] != 0x7f || h[1] != 'E' || h[2] != 'L' || h[3] != 'F') return 0;
  return h[4] == 2 ? 64 : (h[4] == 1 ? 32 : 0);
}

JNIEXPORT jlong JNICALL J(getOtherProcessCpuTimeNs)(JNIEnv *env, jclass c, jint pid) {
  char path[64], buf[4096];
  snprintf(path, sizeof path, "/proc/%d/stat", pid);
  if (readFile(path, buf, sizeof buf) <= 0) return -1;
  char *p = strrchr(buf, ')');
  if (p == NULL) return -1;
  unsigned long long utime = 0, stime = 0;
  /* fields after ")": state(3) ... utime(14) stime(15) */
  if (sscanf(p + 2, "%*c %*d %*d %*d %*d %*d %*u %*u %*u %*u %*u %llu %llu", &utime, &stime) != 2) return -1;
  long tck = sysconf(_SC_CLK_TCK);
  return (jlong)((utime + stime) * (1000000000ULL / (unsigned long long)tck));
}

/* Pids of running JVMs that could not be found through the JVM's own attach listing: none here. */
JNIEXPORT jintArray JNICALL J(getSpecialJavaPids)(JNIEnv *env, jclass c) {
  return (*env)->NewIntArray(env, 0);
}

JNIEXPORT jintArray JNICALL J(fillMarked)(JNIEnv *env, jclass c, jint mode) {
  return (*env)->NewIntArray(env, 0);
}

/* The session name an agent wrote for the process: none without the real agent. */
JNIEXPORT jstring JNICALL J(getSessionNameFromMarker)(JNIEnv *env, jclass c, jint pid) {
  return str(env, "");
}

/* The main class or jar of a java command line, without package or directory; "" if unknown. */
JNIEXPORT jstring JNICALL J(getSessionNameByCommandLine)(JNIEnv *env, jclass c, jint pid) {
  char path[64], buf[65536];
  snprintf(path, sizeof path, "/proc/%d/cmdline", pid);
  int n = readFile(path, buf, sizeof buf);
  if (n <= 0) return str(env, "");
  const char *name = "";
  int i = strlen(buf) + 1; /* skip the executable */
  while (i < n) {
    char *a = buf + i;
    int len = strlen(a);
    if (strcmp(a, "-cp") == 0 || strcmp(a, "-classpath") == 0 || strcmp(a, "--class-path") == 0
        || strcmp(a, "--add-opens") == 0 || strcmp(a, "--add-exports") == 0 || strcmp(a, "-p") == 0) {
      i += len + 1;
      if (i < n) i += strlen(buf + i) + 1;
      continue;
    }
    if (strcmp(a, "-jar") == 0) {
      i += len + 1;
      if (i < n) name = buf + i;
      break;
    }
    if (a[0] != '-') {
      name = a;
      break;
    }
    i += len + 1;
  }
  char out[1024];
  const char *slash = strrchr(name, '/');
  if (slash != NULL) name = slash + 1;
  snprintf(out, sizeof out, "%s", name);
  size_t l = strlen(out);
  if (l > 4 && strcmp(out + l - 4, ".jar") == 0) {
    out[l - 4] = 0;
  } else {
    char *dot = strrchr(out, '.');
    if (dot != NULL) memmove(out, dot + 1, strlen(dot + 1) + 1);
  }
  return str(env, out);
}

/* ---- network ---- */

/* The first port in [start, end] that a loopback server socket can bind, or -1. */
JNIEXPORT jint JNICALL J(getFreePort)(JNIEnv *env, jclass c, jint start, jint end) {
  for (int port = start; port <= end; port++) {
    int s = socket(AF_INET, SOCK_STREAM, 0);
    if (s < 0) return -1;
    struct sockaddr_in a;
    memset(&a, 0, sizeof a);
    a.sin_family = AF_INET;
    a.sin_port = htons((unsigned short)port);
    a.sin_addr.s_addr = htonl(INADDR_ANY);
    int ok = bind(s, (struct sockaddr *)&a, sizeof a) == 0;
    close(s);
    if (ok) return port;
  }
  return -1;
}

/* ---- patterns and options ---- */

/* '*' matches any run of characters; everything else matches itself. */
static int glob(const char *p, const char *t) {
  const char *star = NULL, *back = NULL;
  while (*t) {
    if (*p == '*') {
      star = ++p;
      back = t;
    } else if (*p == *t) {
      p++;
      t++;
    } else if (star != NULL) {
      p = star;
      t = ++back;
    } else {
      return 0;
    }
  }
  while (*p == '*') p++;
  return *p == 0;
}

JNIEXPORT jboolean JNICALL J(matches)(JNIEnv *env, jclass c, jstring text, jstring pattern) {
  /* Natives.matches(pattern, name) is how FilterPattern calls it: the first argument is the pattern */
  const char *p = (*env)->GetStringUTFChars(env, text, NULL);
  const char *t = (*env)->GetStringUTFChars(env, pattern, NULL);
  jboolean r = glob(p, t) ? JNI_TRUE : JNI_FALSE;
  (*env)->ReleaseStringUTFChars(env, text, p);
  (*env)->ReleaseStringUTFChars(env, pattern, t);
  return r;
}

/* null when the pattern is usable; else what is wrong with it */
JNIEXPORT jstring JNICALL J(validateMethodPattern)(JNIEnv *env, jclass c, jstring pattern) {
  if (pattern == NULL) return str(env, "pattern is empty");
  const char *p = (*env)->GetStringUTFChars(env, pattern, NULL);
  const char *err = NULL;
  int depth = 0;
  if (*p == 0) err = "pattern is empty";
  for (const char *q = p; err == NULL && *q; q++) {
    if (isspace((unsigned char)*q)) err = "pattern must not contain spaces";
    else if (*q == '(') { if (depth++) err = "nested '('"; }
    else if (*q == ')') { if (--depth < 0) err = "')' without '('"; }
  }
  if (err == NULL && depth != 0) err = "'(' without ')'";
  (*env)->ReleaseStringUTFChars(env, pattern, p);
  return err == NULL ? NULL : str(env, err);
}

/* "" when every comma-separated option is name or name=value; else the first bad option */
JNIEXPORT jstring JNICALL J(validateStartupOptions)(JNIEnv *env, jclass c, jstring line) {
  if (line == NULL) return str(env, "");
  const char *s = (*env)->GetStringUTFChars(env, line, NULL);
  char buf[8192];
  snprintf(buf, sizeof buf, "%s", s);
  (*env)->ReleaseStringUTFChars(env, line, s);
  char *save = NULL;
  for (char *opt = strtok_r(buf, ",", &save); opt != NULL; opt = strtok_r(NULL, ",", &save)) {
    while (isspace((unsigned char)*opt)) opt++;
    char *e = opt + strlen(opt);
    while (e > opt && isspace((unsigned char)e[-1])) *--e = 0;
    if (*opt == 0) continue;
    char *q = opt;
    while (*q && (isalnum((unsigned char)*q) || *q == '_' || *q == '-')) q++;
    if (q == opt || (*q != 0 && *q != '=')) return str(env, opt);
  }
  return str(env, "");
}

/* ---- Windows only ---- */

JNIEXPORT jstring JNICALL J(getWinRegStringValue)(JNIEnv *env, jclass c, jint root, jstring k, jstring v, jboolean w) { return NULL; }
JNIEXPORT jint JNICALL J(getWinRegIntValue)(JNIEnv *env, jclass c, jstring k, jstring v, jboolean w) { return 0; }
JNIEXPORT void JNICALL J(setWinRegStringValue)(JNIEnv *env, jclass c, jstring k, jstring v, jstring s, jboolean w) {
  throwNew(env, "java/lang/UnsupportedOperationException", "no Windows registry here");
}
JNIEXPORT void JNICALL J(setWinRegIntValue)(JNIEnv *env, jclass c, jstring k, jstring v, jint d, jboolean w) {
  throwNew(env, "java/lang/UnsupportedOperationException", "no Windows registry here");
}
JNIEXPORT jint JNICALL J(createWinRegKey)(JNIEnv *env, jclass c, jstring k, jboolean w) { return -1; }
JNIEXPORT void JNICALL J(deleteWinRegValue)(JNIEnv *env, jclass c, jstring k, jstring v, jboolean w) {}
JNIEXPORT jintArray JNICALL J(runAsAdministratorImpl)(JNIEnv *env, jclass c, jstring p, jstring a, jboolean d, jboolean n) {
  return NULL;
}
