/*
 * Resolves JVM method and field IDs through CallbackProxy from a "name:signature" string, and then
 * calls zero- or one-argument object methods or reads and writes object, long and int fields
 * through those IDs. A null instance selects the static member lookup, and a non-null one selects
 * the instance lookup on the given class. Each resolved ID, including 0 for "not found", is cached
 * per class and per signature string in one of four caches: static or instance, method or field. A
 * later call with the same class and string does not ask the proxy again. Lookup and call failures
 * go to an optional CallStatus and yield null or 0; only a null class or signature throws.
 */
package com.alvero.probes;

import com.alvero.runtime.CallbackProxy;

import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings({"unchecked"})
public class ReflectionUtil {
  // Keys are the signature strings exactly as passed in, so "toString" and
  // "toString:()Ljava/lang/String;" are separate entries even when they resolve to the same
  // member.
  private static final MemberIdCache ourClass2InstanceMethodId = new MemberIdCache();
  private static final MemberIdCache ourClass2StaticMethodId = new MemberIdCache();
  private static final MemberIdCache ourClass2InstanceFieldId = new MemberIdCache();
  private static final MemberIdCache ourClass2StaticFieldId = new MemberIdCache();

  // Only the first occurrence splits name from signature; everything after it is passed on as the
  // JNI signature.
  public static final String SIG_SEP = ":";
  public static final String OBJECT_SIG = "Ljava/lang/Object;";
  public static final String STRING_SIG = "Ljava/lang/String;";
  // Evaluates to "()Ljava/lang/String;", used as the method signature when the string has no
  // separator.
  public static final String STRING_METHOD_0_SIG = "()" + STRING_SIG;

  /**
   * @param signature name:jni_signature or only name (then signature is assumed to be STRING_METHOD_0_SIG)
   */
  public static String callMethod0String(Object instance, String signature) {
    if (instance == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (signature == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    return callMethod0String(instance, signature, null);
  }

  /**
   * @param signature name:jni_signature or only name (then signature is assumed to be STRING_METHOD_0_SIG)
   */
  public static String callMethod0String(Object instance, String signature, final CallStatus status) {
    if (instance == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (signature == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    // The cast is outside any try, so a method returning a non-String throws ClassCastException to
    // the caller instead of reporting to status.
    return (String)callMethod0(instance.getClass(), instance, signature, status);
  }

  /**
   * @param signature name:jni_signature or only name (then signature is assumed to be STRING_METHOD_0_SIG)
   */
  public static Object callMethod0(Object instance, String signature) {
    if (instance == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (signature == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    return callMethod0(instance.getClass(), instance, signature, null);
  }

  public static Object callMethod0(final Class clazz, final Object instance, final String signature, final CallStatus status) {
    if (clazz == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    if (signature == null)
      throw new IllegalArgumentException("Parameter 3 must not be null");

    // A null instance makes this a static lookup, so the same name resolves against the static
    // cache and static members only.
    final long methodID = getMethodID(clazz, instance == null, signature, status);
    // A zero ID was already reported to status by getMethodID, so null is returned without calling
    // anything.
    if (methodID == 0) {
      return null;
    } else {
      try {
        // A null result is ambiguous here: the method may have returned null, failed, or been
        // missing, and only status tells them apart.
        return CallbackProxy.getInstance().callObjectMethod0(clazz, instance, methodID);
      } catch (Throwable e) {
        if (status != null)
          status.fail(e);
        return null;
      }
    }
  }

  /**
   * @param signature name:jni_signature or only name (then signature is assumed to be STRING_METHOD_0_SIG)
   */
  public static Object callMethod1(final Class clazz, final Object instance, final String signature, final Object parameter, final CallStatus status) {
    if (clazz == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    if (signature == null)
      throw new IllegalArgumentException("Parameter 3 must not be null");

    final long methodID = getMethodID(clazz, instance == null, signature, status);
    if (methodID == 0) {
      return null;
    } else {
      try {
        // The single parameter is passed through unchanged; the signature string must describe a
        // one-argument method for the proxy to accept it.
        return CallbackProxy.getInstance().callObjectMethod1(clazz, instance, methodID, parameter);
      } catch (Throwable e) {
        if (status != null)
          status.fail(e);
        return null;
      }
    }
  }

  /**
   * @param fieldSignature name:jni_signature or only name (then signature is assumed to be J)
   */
  public static <T> T getFieldValue(Object instance, String fieldSignature) {
    if (instance == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    if (fieldSignature == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");

    // The unchecked cast to T is erased, so a wrong type surfaces only where the caller uses the
    // result.
    return (T)getFieldValue(instance.getClass(), instance, fieldSignature, null);
  }

  /**
   * @param fieldSignature name:jni_signature or only name (then signature is assumed to be J)
   */
  public static <T> T getFieldValue(final Class clazz, final Object instance, String fieldSignature, final CallStatus status) {
    if (clazz == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    if (fieldSignature == null)
      throw new IllegalArgumentException("Parameter 3 must not be null");

    final long fieldId = getFieldId(clazz, instance == null, fieldSignature, status);
    if (fieldId == 0) {
      return null;
    } else {
      try {
        // A zero or failing field yields null, indistinguishable from a field whose value is null
        // unless status is passed.
        return (T)CallbackProxy.getInstance().getFieldObjectValue(clazz, instance, fieldId);
      } catch (Throwable e) {
        if (status != null)
          status.fail(e);
        return null;
      }
    }
  }

  /**
   * @param fieldSignature name:jni_signature or only name (then signature is assumed to be J)
   */
  public static void setFieldObjectValue(final Class clazz, final Object instance, final String fieldSignature, final Object value, final CallStatus status) {
    if (clazz == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    if (fieldSignature == null)
      throw new IllegalArgumentException("Parameter 3 must not be null");

    final long fieldId = getFieldId(clazz, instance == null, fieldSignature, status);
    // The write is skipped when the field cannot be resolved; the caller learns of it only through
    // status.
    if (fieldId == 0)
      return;

    try {
      CallbackProxy.getInstance().setFieldObjectValue(clazz, instance, fieldId, value);
    } catch (Throwable e) {
      if (status != null)
        status.fail(e);
    }
  }

  /**
   * @param fieldSignature name:jni_signature or only name (then signature is assumed to be J)
   */
  public static long getFieldLongValue(final Class clazz, final Object instance, final String fieldSignature, final CallStatus status) {
    if (clazz == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    if (fieldSignature == null)
      throw new IllegalArgumentException("Parameter 3 must not be null");

    final long fieldId = getFieldId(clazz, instance == null, fieldSignature, status);
    // A return of 0 can mean "not found", "read failed" or a real zero value.
    if (fieldId == 0)
      return 0;

    try {
      return CallbackProxy.getInstance().getFieldLongValue(clazz, instance, fieldId);
    } catch (Throwable e) {
      if (status != null)
        status.fail(e);
      return 0;
    }
  }

  /**
   * @param fieldSignature name:jni_signature or only name (then signature is assumed to be J)
   */
  public static int getFieldIntValue(final Class clazz, final Object instance, final String fieldSignature, final CallStatus status) {
    if (clazz == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    if (fieldSignature == null)
      throw new IllegalArgumentException("Parameter 3 must not be null");

    final long fieldId = getFieldId(clazz, instance == null, fieldSignature, status);
    if (fieldId == 0)
      return 0;

    try {
      return CallbackProxy.getInstance().getFieldIntValue(clazz, instance, fieldId);
    } catch (Throwable e) {
      if (status != null)
        status.fail(e);
      return 0;
    }
  }

  /**
   * @param signature name:jni_signature or only name (then signature is assumed to be STRING_METHOD_0_SIG)
   */
  private static long getMethodID(final Class clazz, boolean isStatic, String signature, final CallStatus status) {
    if (clazz == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    if (signature == null)
      throw new IllegalArgumentException("Parameter 3 must not be null");

    final MemberIdCache classStorage;
    classStorage = isStatic
                   ? ourClass2StaticMethodId
                   : ourClass2InstanceMethodId;

    {
      // A cached 0 still reports to status, so every call on a missing member is flagged, not only
      // the first.
      final Long methodID = classStorage.get(clazz, signature);
      if (methodID != null) {
        if (methodID == 0 && status != null)
          status.fail("method not found (cached)");
        return methodID;
      }
    }

    final String methodName;
    final String methodSig;

    {
      // E.g. "getName:()Ljava/lang/String;" gives name "getName" and signature
      // "()Ljava/lang/String;", while plain "getName" gives the same pair through the default.
      final int idx = signature.indexOf(SIG_SEP);
      if (idx < 0) {
        methodName = signature;
        methodSig = STRING_METHOD_0_SIG;
      } else {
        methodName = signature.substring(0, idx);
        methodSig = signature.substring(idx + SIG_SEP.length());
      }
    }

    // Starting from 0 means an exception from the proxy leaves the ID at 0, which is then cached
    // like a not-found result.
    long methodID = 0;
    try {
      methodID = CallbackProxy.getInstance().getMethodID(clazz, methodName, methodSig, isStatic);
      if (methodID == 0 && status != null)
        status.fail("method not found");
    } catch (Throwable e) {
      if (status != null)
        status.fail(e);
    }
    // Every outcome is cached, including failures, so a member that fails once is not looked up
    // again for this class and string.
    classStorage.put(clazz, signature, methodID);
    return methodID;
  }

  /**
   * @param signature name:jni_signature or only name (then signature is assumed to be J)
   */
  private static long getFieldId(final Class clazz, boolean isStatic, String signature, final CallStatus status) {
    if (clazz == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    if (signature == null)
      throw new IllegalArgumentException("Parameter 3 must not be null");

    final MemberIdCache classStorage;
    classStorage = isStatic
                   ? ourClass2StaticFieldId
                   : ourClass2InstanceFieldId;

    {
      // Same negative-cache rule as for methods: a stored 0 is returned and reported without
      // asking the proxy.
      final Long fieldID = classStorage.get(clazz, signature);
      if (fieldID != null) {
        if (fieldID == 0 && status != null)
          status.fail("field not found (cached)");
        return fieldID;
      }
    }

    final String fieldName;
    final String fieldSig;

    {
      final int idx = signature.indexOf(SIG_SEP);
      if (idx < 0) {
        fieldName = signature;
        // A name-only field string is resolved as a long field.
        fieldSig = "J";
      } else {
        fieldName = signature.substring(0, idx);
        fieldSig = signature.substring(idx + SIG_SEP.length());
      }
    }

    long fieldID = 0;
    try {
      fieldID = CallbackProxy.getInstance().getFieldId(clazz, fieldName, fieldSig, isStatic);
      if (fieldID == 0 && status != null)
        status.fail("field not found");
    } catch (Throwable e) {
      if (status != null)
        status.fail(e);
    }
    // Caching the 0 means a thrown lookup is not retried for this class and signature.
    classStorage.put(clazz, signature, fieldID);
    return fieldID;
  }

  /** org.foo.bar.Baz -> Lorg/foo/bar/Baz; */
  public static String getClassSignature(Class clazz) {
    if (clazz == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    // Nested class names keep '$', e.g. "a.B$C" becomes "La/B$C;".
    final String name = clazz.getName().replace('.', '/');
    final String sig = "L" + name + ";";
    if (sig == null)
      throw new IllegalStateException("Method must not return null");
    return sig;
  }

  // Same two-level class-to-signature cache as MemberIdCache, but each thread gets its own maps
  // through ThreadLocal, so no locking is needed and IDs found by one thread are not visible to
  // others.
  static class MemberIdCache_TLS {
    private final ThreadLocal<WeakHashMap<Class, HashMap<String, Long>>> myClass2Info = new ThreadLocal<WeakHashMap<Class, HashMap<String, Long>>>() {
      @Override
      protected WeakHashMap<Class, HashMap<String, Long>> initialValue() {
        return new WeakHashMap<Class, HashMap<String, Long>>();
      }
    };

    private MemberIdCache_TLS() {
    }

    public Long get(final Class clazz, final String methodName) {
      if (clazz == null)
        throw new IllegalArgumentException("Parameter 1 must not be null");
      if (methodName == null)
        throw new IllegalArgumentException("Parameter 2 must not be null");
      return getLastMap(clazz).get(methodName);
    }

    public void put(final Class clazz, final String methodName, final long methodID) {
      if (clazz == null)
        throw new IllegalArgumentException("Parameter 1 must not be null");
      if (methodName == null)
        throw new IllegalArgumentException("Parameter 2 must not be null");
      getLastMap(clazz).put(methodName, methodID);
    }

    /**
     * Creates the inner map on first access for a class, so even a plain get leaves an empty entry
     * behind.
     */
    private HashMap<String, Long> getLastMap(final Class clazz) {
      if (clazz == null)
        throw new IllegalArgumentException("Parameter 1 must not be null");
      final WeakHashMap<Class, HashMap<String, Long>> map = myClass2Info.get();
      HashMap<String, Long> name2MethodID = map.get(clazz);
      if (name2MethodID == null) {
        name2MethodID = new HashMap<String, Long>();
        map.put(clazz, name2MethodID);
      }
      final HashMap<String, Long> result = name2MethodID;
      if (result == null)
        throw new IllegalStateException("Method must not return null");
      return result;
    }
  }

  static class MemberIdCache {
    /**
     * WeakHashMap lets an entry go once its class key is no longer strongly reachable; it is not
     * thread-safe, so it is only touched inside the synchronized getLastMap.
     */
    private final WeakHashMap<Class, ConcurrentHashMap<String, Long>> myClass2Info = new WeakHashMap<Class, ConcurrentHashMap<String, Long>>();

    public Long get(final Class clazz, final String methodName) {
      if (clazz == null)
        throw new IllegalArgumentException("Parameter 1 must not be null");
      if (methodName == null)
        throw new IllegalArgumentException("Parameter 2 must not be null");
      return getLastMap(clazz).get(methodName);
    }

    public void put(final Class clazz, final String methodName, final long methodID) {
      if (clazz == null)
        throw new IllegalArgumentException("Parameter 1 must not be null");
      if (methodName == null)
        throw new IllegalArgumentException("Parameter 2 must not be null");
      getLastMap(clazz).put(methodName, methodID);
    }

    /**
     * Synchronization covers only finding or creating the inner map; get and put on that
     * ConcurrentHashMap then run outside the lock.
     */
    private synchronized ConcurrentHashMap<String, Long> getLastMap(final Class clazz) {
      if (clazz == null)
        throw new IllegalArgumentException("Parameter 1 must not be null");
      ConcurrentHashMap<String, Long> name2MethodID = myClass2Info.get(clazz);
      if (name2MethodID == null) {
        name2MethodID = new ConcurrentHashMap<String, Long>();
        myClass2Info.put(clazz, name2MethodID);
      }
      final ConcurrentHashMap<String, Long> result = name2MethodID;
      if (result == null)
        throw new IllegalStateException("Method must not return null");
      return result;
    }
  }
}
