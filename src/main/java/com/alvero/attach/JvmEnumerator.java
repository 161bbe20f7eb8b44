/*
 * Lists running JVMs keyed by PID for the ProcessCpuCollector base class. It merges an enumerator
 * implementation loaded reflectively through AttachClassLoader with PIDs reported natively, and
 * removes this process's own PID. The implementation is loaded once during class initialization,
 * and any failure leaves enumerator null so that only the native source is used.
 */
package com.alvero.attach;

import com.alvero.Natives;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * Enumeration of all JVMs running on the computer.
 * See also: {@link ProcessInfo}
 */
public final class JvmEnumerator extends ProcessCpuCollector {
  private static final String ENUMERATOR_IMPL_CLASS = "com.alvero.attach.JvmEnumeratorImpl";

  static final int ownPid = Natives.getPid();

  @Nullable
  private static JvmSnapshotSource enumerator;

  static {
    final Constructor<? extends JvmSnapshotSource> constructor;
    try {
      // Loading through a new AttachClassLoader makes the implementation see the platform attach
      // JAR; the cast is unchecked.
      Class<? extends JvmSnapshotSource> clazz = (Class<? extends JvmSnapshotSource>) Class.forName(ENUMERATOR_IMPL_CLASS, true, new AttachClassLoader());
      constructor = clazz.getConstructor();
      constructor.setAccessible(true);
      enumerator = constructor.newInstance();
    } catch (Throwable e) {
      enumerator = null;
    }
  }

  public static boolean isEnumeratorAvailable() {
    return enumerator != null;
  }

  //
  // ACCESSORS
  //
  
  @Override
  @NotNull
  protected HashMap<Integer, ProcessInfo2> newProcessMap() {
    HashMap<Integer, ProcessInfo2> map = new HashMap<Integer, ProcessInfo2>();
    if (enumerator != null) {
      map.putAll(enumerator.collectJvms());
    }
    // Native PIDs only fill gaps, and are added only when the command line read for them is
    // non-empty.
    for (int pid: Natives.getSpecialJavaPids()) {
      if (map.containsKey(pid)) continue;
      ProcessInfo2 info2 = new ProcessInfo2(pid, new ProcessInfo(pid, ""));
      if (!info2.session.commandLine.isEmpty()) {
        map.put(pid, info2);
      }
    }
    // Removed last, so this process is excluded whichever source reported it.
    map.remove(ownPid); // exclude this process
    return map;
  }
}
