/*
 * Calls methods on objects whose types are not linked at compile time, such as Optional, test
 * descriptors, results, unique IDs and task objects. Each call goes through ReflectionUtil by
 * method name plus JVM descriptor. Every helper returns null for a null receiver instead of making
 * the call, and the helpers that cast expect the return type in the descriptor.
 */
package com.alvero.probes;

public final class ProbeReflectionHelper {
  public static Object optionalOrElse(Object result, Object other) {
    // orElse is looked up on the receiver's runtime class; an empty Optional with other "x"
    // returns "x", but a null receiver returns null, not other.
    return result == null? null : ReflectionUtil.callMethod1(result.getClass(), result, "orElse:(Ljava/lang/Object;)Ljava/lang/Object;", other, null);
  }

  public static String methodSourceGetClassName(Object methodSource) {
    return methodSource == null? null : (String)ReflectionUtil.callMethod0(methodSource, "getClassName:()Ljava/lang/String;");
  }

  public static String methodSourceGetMethodName(Object methodSource) {
    return methodSource == null? null : (String)ReflectionUtil.callMethod0(methodSource, "getMethodName:()Ljava/lang/String;");
  }

  public static Object testDescriptorGetSource(Object d) {
    // The Optional is returned without being unwrapped; optionalOrElse can extract its content.
    return d == null? null : ReflectionUtil.callMethod0(d, "getSource:()Ljava/util/Optional;");
  }

  public static Object testDescriptorGetType(Object d) {
    // The enum constant comes back as a plain Object because its type is not linked here.
    return d == null? null : ReflectionUtil.callMethod0(d, "getType:()Lorg/junit/platform/engine/TestDescriptor$Type;");
  }

  public static Object testDescriptorGetUniqueId(Object d) {
    return d == null? null : ReflectionUtil.callMethod0(d, "getUniqueId:()Lorg/junit/platform/engine/UniqueId;");
  }

  public static Object testExecutionResultGetStatus(Object result) {
    return result == null? null : ReflectionUtil.callMethod0(result, "getStatus:()Lorg/junit/platform/engine/TestExecutionResult$Status;");
  }

  public static Object testExecutionResultGetThrowable(Object result) {
    return result == null? null : ReflectionUtil.callMethod0(result, "getThrowable:()Ljava/util/Optional;");
  }

  public static Object uniqueIdGetEngineId(Object uniqueId) {
    return uniqueId == null? null : ReflectionUtil.callMethod0(uniqueId, "getEngineId:()Ljava/util/Optional;");
  }

  public static String abstractTaskGetPath(Object t) {
    return t == null? null : (String)ReflectionUtil.callMethod0(t, "getPath:()Ljava/lang/String;");
  }

  public static Throwable taskStateInternalGetFailure(Object state) {
    // The cast relies on the descriptor's declared Throwable return type.
    return state == null? null : (Throwable)ReflectionUtil.callMethod0(state, "getFailure:()Ljava/lang/Throwable;");
  }

  public static String taskStateInternalGetSkipMessage(Object state) {
    return state == null? null : (String)ReflectionUtil.callMethod0(state, "getSkipMessage:()Ljava/lang/String;");
  }
}
