/*
 * Stand-in for the JVMTI entry points of the profiler agent library (not the product's own code).
 * Loaded into a JVM with -agentpath:libyjpagent.so[=OPTIONS] or attached with
 * VirtualMachine.loadAgentPath (com.alvero.Attach), it puts the stand-in agent jar on the system
 * class path and starts the Java stand-in agent, stubs.agent.AgentMain (premain at start,
 * agentmain on attach), with the same options. The jar is stand-in-agent.jar next to this library,
 * or the one an option jar=PATH names.
 *
 * Build (together with natives.c and dominators.c into the same library):
 *   gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       -o target/native/libyjpagent.so stubs/native/natives.c stubs/native/dominators.c stubs/native/agent.c -ldl
 */
#define _GNU_SOURCE
#include <jni.h>
#include <jvmti.h>
#include <dlfcn.h>
#include <libgen.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char agent_options[4096];
static char agent_jar[4096];

/* The jar named by jar=PATH in the options, else stand-in-agent.jar beside this library. */
static void find_jar(const char *options) {
  const char *p = options ? strstr(options, "jar=") : NULL;
  if (p && (p == options || p[-1] == ',')) {
    size_t n = strcspn(p + 4, ",");
    if (n >= sizeof(agent_jar)) n = sizeof(agent_jar) - 1;
    memcpy(agent_jar, p + 4, n);
    agent_jar[n] = 0;
    return;
  }
  Dl_info info;
  char path[4096];
  if (dladdr((void *)find_jar, &info) && info.dli_fname) {
    strncpy(path, info.dli_fname, sizeof(path) - 1);
    path[sizeof(path) - 1] = 0;
    snprintf(agent_jar, sizeof(agent_jar), "%s/stand-in-agent.jar", dirname(path));
  }
}

/* Calls AgentMain.premain or agentmain(options, null). Returns 0 on success. */
static int start_java_agent(JNIEnv *jni, const char *method) {
  jclass agent = (*jni)->FindClass(jni, "stubs/agent/AgentMain");
  if (agent == NULL) {
    (*jni)->ExceptionDescribe(jni);
    fprintf(stderr, "[Profiler agent stand-in] cannot load stubs.agent.AgentMain from %s\n", agent_jar);
    return 1;
  }
  jmethodID start = (*jni)->GetStaticMethodID(jni, agent, method, "(Ljava/lang/String;Ljava/lang/instrument/Instrumentation;)V");
  if (start == NULL) {
    (*jni)->ExceptionDescribe(jni);
    return 1;
  }
  jstring options = (*jni)->NewStringUTF(jni, agent_options);
  (*jni)->CallStaticVoidMethod(jni, agent, start, options, NULL);
  if ((*jni)->ExceptionCheck(jni)) {
    (*jni)->ExceptionDescribe(jni);
    return 1;
  }
  return 0;
}

static int prepare(JavaVM *vm, char *options, jvmtiEnv **jvmti) {
  snprintf(agent_options, sizeof(agent_options), "%s", options ? options : "");
  find_jar(options);
  if ((*vm)->GetEnv(vm, (void **)jvmti, JVMTI_VERSION_1_2) != JNI_OK) return 1;
  if ((**jvmti)->AddToSystemClassLoaderSearch(*jvmti, agent_jar) != JVMTI_ERROR_NONE) {
    fprintf(stderr, "[Profiler agent stand-in] cannot add %s to the class path\n", agent_jar);
    return 1;
  }
  return 0;
}

static void JNICALL on_vm_init(jvmtiEnv *jvmti, JNIEnv *jni, jthread thread) {
  start_java_agent(jni, "premain");
}

JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved) {
  jvmtiEnv *jvmti;
  if (prepare(vm, options, &jvmti)) return JNI_ERR;
  jvmtiEventCallbacks callbacks;
  memset(&callbacks, 0, sizeof(callbacks));
  callbacks.VMInit = on_vm_init;
  (*jvmti)->SetEventCallbacks(jvmti, &callbacks, sizeof(callbacks));
  (*jvmti)->SetEventNotificationMode(jvmti, JVMTI_ENABLE, JVMTI_EVENT_VM_INIT, NULL);
  return JNI_OK;
}

JNIEXPORT jint JNICALL Agent_OnAttach(JavaVM *vm, char *options, void *reserved) {
  jvmtiEnv *jvmti;
  JNIEnv *jni;
  if (prepare(vm, options, &jvmti)) return JNI_ERR;
  if ((*vm)->GetEnv(vm, (void **)&jni, JNI_VERSION_1_8) != JNI_OK) return JNI_ERR;
  return start_java_agent(jni, "agentmain") ? JNI_ERR : JNI_OK;
}
