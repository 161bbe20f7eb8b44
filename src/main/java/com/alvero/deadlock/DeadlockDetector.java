/*
 * Finds Java monitor deadlocks in a JVM thread dump and separates hung frozen threads from idle
 * ones. findDeadlocks indexes threads by id, puts those that have a lock owner into a shared
 * waiting set, and calls findLockCycle until that set is empty; each call follows lock-owner links
 * and consumes threads from the set. findFrozenThreads keeps only the frozen-thread records that
 * isHungThread accepts after walking their recorded stacks in the snapshot.
 */
package com.alvero.deadlock;

import com.alvero.util.collections.LongHashSet;
import com.alvero.util.collections.LongList;
import com.alvero.util.collections.LongObjectMap;
import com.alvero.runtime.FrozenThreadInfo;
import com.alvero.runtime.ThreadInfoRes;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.MethodProbe;
import com.alvero.ui.SystemThreadFilter;
import com.alvero.util.Asserts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

final class DeadlockDetector {

  public DeadlockDetector() {}

  // returns null if no circle
  private static long[] findLockCycle(HashSet<ThreadInfoRes> threads, LongObjectMap<ThreadInfoRes> map) {
    // Follows myLockOwnerId links from an arbitrary first thread, removing each visited thread
    // from the set, and gives up when an owner is not in map. Example: A (id 1, waits on 2), B (2,
    // waits on 3) and C (3, waits on 1) grow the chain to [1,2,3]; C's owner 1 sits at index 0, so
    // [1,2,3] is returned.
    if (threads.isEmpty()) {
      return null;
    }
    LongList cycle = new LongList(threads.size());
    ThreadInfoRes t1 = threads.iterator().next();
    threads.remove(t1);
    cycle.add(t1.myThreadId);
    while (!threads.isEmpty()) {
      long lockOwnerId = t1.myLockOwnerId;
      ThreadInfoRes t2 = map.get(lockOwnerId);
      if (t2 == null) {
        return null;
      }
      // This is a no-op when t2 was taken by an earlier search or never waited.
      threads.remove(t2);
      cycle.add(lockOwnerId);
      // t2 is the chain's last entry, so if its owner already sits at index i, entries i to the
      // end form a closed loop. A lead-in thread, such as D waiting on A in [4,1,2,3], falls
      // before index 1 and is dropped.
      int index = cycle.indexOf(t2.myLockOwnerId);
      if (index != -1) {
        long[] result = new long[cycle.size() - index];
        for (int i = index; i < cycle.size(); i++) {
          result[i - index] = cycle.get(i);
        }
        return result;
      }
      t1 = t2;
    }
    // Reached when the set empties without any chain closing.
    return null;
  }

  public static ArrayList<ThreadInfoRes[]> findDeadlocks(ThreadInfoRes... threads) {
    // A lock owner id of -1 means the thread waits on no lock; insertion order decides where each
    // search starts.
    LinkedHashSet<ThreadInfoRes> waiting = new LinkedHashSet<>(threads.length);
    LongObjectMap<ThreadInfoRes> map = new LongObjectMap<>(threads.length);
    for (ThreadInfoRes ti : threads) {
      map.put(ti.myThreadId, ti);
      if (ti.myLockOwnerId != -1L) {
        waiting.add(ti);
      }
    }

    ArrayList<ThreadInfoRes[]> result = new ArrayList<ThreadInfoRes[]>();
    long[] cycle;
    // Each search removes at least one thread; a search that does not close a cycle is skipped.
    while (!waiting.isEmpty()) {
      cycle = findLockCycle(waiting, map);
      if (cycle == null) {
        continue;
      }
      ThreadInfoRes[] t = new ThreadInfoRes[cycle.length];
      // Every id in a cycle came from a thread found in map, so each one should resolve back to a
      // thread here.
      for (int i = t.length - 1; i >= 0; i--) {
        t[i] = map.get(cycle[i]);
        if (t[i] == null) {
          Asserts.fail();
        }
      }
      result.add(t);
    }

    // Ids already in a found cycle, so those threads are not repeated below as single entries.
    LongHashSet someDeadlocked = new LongHashSet();
    for (ThreadInfoRes[] deadlock : result) {
      for (ThreadInfoRes cur : deadlock) {
        someDeadlocked.add(cur.myThreadId);
      }
    }

    // single deadlocked threads
    for (ThreadInfoRes ti : threads) {
      // A thread the dump flags as deadlocked but that is outside every found cycle becomes a
      // one-element entry.
      if (ti.myIsDeadlocked && !someDeadlocked.contains(ti.myThreadId)) {
        result.add(new ThreadInfoRes[] { ti });
      }
    }

    return result;
  }

  public static ArrayList<FrozenThreadInfo> findFrozenThreads(SnapshotDatabase session,
      FrozenThreadInfo[] frozenThreads) {
    if (session == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (frozenThreads == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    // Keeps input order.
    ArrayList<FrozenThreadInfo> result = new ArrayList<FrozenThreadInfo>();
    for (FrozenThreadInfo ti : frozenThreads) {
      if (isHungThread(session, ti)) {
        result.add(ti);
      }
    }
    return result;
  }

  private static boolean isHungThread(SnapshotDatabase session, FrozenThreadInfo ti) {
    // First pass: an unknown method on any frame means the thread is not reported, and a class
    // initializer anywhere on the stack reports it as hung before the later checks run. Frames are
    // followed while the index is positive, so a record with myFrame 0 skips both passes and is
    // hung unless it is a system thread.
    for (int f = ti.myFrame; f > 0; f = session.getFrameParent(f)) {
      MethodProbe m = session.getMethodOrNull(f);
      if (m == null) {
        return false; // unknown, consider OK
      }
      if ("<clinit>".equals(m.getName())) {
        return true;
      }
    }

    if (SystemThreadFilter.isSystemThread(session.getThreadName(ti.myTrn))) {
      return false;
    }
    for (int f = ti.myFrame; f > 0; f = session.getFrameParent(f)) {
      // getMethod needs no null check here, because the first pass already returned false for any
      // frame whose method is unknown.
      MethodProbe m = session.getMethod(f);
      String methodName = m.getName();
      String className = m.getDeclaringClass().getName();
      if ("wait".equals(methodName) && "java.lang.Object".equals(className)) {
        return false; // Object.wait() does not mean threads are deadlocked
      }
      // Matches any class whose name contains Socket.
      if (className.contains("Socket")
          && ("accept".equals(methodName) || "socketAccept".equals(methodName)
              || "receive".equals(methodName) || "connect".equals(methodName))) {
        return false; // Socket.accept() does not mean threads are deadlocked
      }
      if ("readConsoleInput".equals(methodName) || "readByte".equals(methodName)
          || "readBytes".equals(methodName) || "writeBytes".equals(methodName)
          || "readPacket".equals(methodName) || "socketConnect".equals(methodName)
          || "socketRead0".equals(methodName) || "socketWrite0".equals(methodName)) {
        return false;
      }
      if ("park".equals(methodName) && ("sun.misc.Unsafe".equals(className) || "jdk.internal.misc.Unsafe".equals(className))) {
        return false;
      }
      if ("sleep".equals(methodName) && Thread.class.getName().equals(className)) {
        return false;
      }
      if ("waitFor".equals(methodName) && "java.lang.ProcessImpl".equals(className)) {
        return false;
      }

      if ("poll".equals(methodName) && className.startsWith("sun.nio.ch")) {
        return false;
      }
      if ("poll".equals(methodName) && "org.apache.tomcat.jni.Poll".equals(className)) {
        return false;
      }
      if ("getQueuedCompletionStatus".equals(methodName) && className.startsWith("sun.nio.ch.Iocp")) {
        return false;
      }
      if ("waitSemaphore".equals(methodName) && className.equals("com.ibm.tools.attach.javaSE.IPC")) {
        return false;
      }
      if ("processNotificationLoop".equals(methodName) && className.equals("com.ibm.lang.management.MemoryNotificationThread")) {
        return false;
      }
      if ("run".equals(methodName) && className.equals("weblogic.socket.SocketReaderRequest")) {
        return false;
      }
      if ("waitForEvents".equals(methodName) && className.equals("sun.awt.X11.XToolkit")) {
        return false;
      }
      if ("waitForProcessExit".equals(methodName) && className.equals("java.lang.UNIXProcess")) {
        return false;
      }
      if ("readNative".equals(methodName) && className.equals("com.caucho.vfs.JniSocketImpl")) {
        return false;
      }
      // Any FileInputStream frame counts as waiting on input, whatever the method.
      if (className.equals("java.io.FileInputStream")) {
        return false;
      }

      {
        // Library- and platform-specific idle loops, matched by exact class name and, apart from
        // three class-only checks, by method name.
        if (className.equals("org.eclipse.swt.widgets.Display") && "sleep".equals(methodName)) {
          return false;
        }
        if (className.equals("org.eclipse.swt.internal.win32.OS") && "WaitMessage".equals(methodName)) {
          return false;
        }
        if (className.equals("org.netbeans.modules.masterfs.watcher.windows.WindowsNotifier") && "waitForChange".equals(methodName)) {
          return false;
        }
        if (className.equals("com.sun.glass.ui.win.WinApplication") && "_runLoop".equals(methodName)) {
          return false;
        }
        if (className.equals("sun.nio.fs.WindowsNativeDispatcher") && (methodName.equals("GetQueuedCompletionStatus0") || methodName.equals("GetQueuedCompletionStatus"))) {
          return false;
        }
        if (className.equals("sun.nio.fs.LinuxWatchService") || className.equals("sun.nio.fs.SolarisWatchService")) {
          return false;
        }
        if (className.equals("sun.print.Win32PrintServiceLookup") && methodName.startsWith("notify")) {
          return false;
        }
        if (className.equals("com.caucho.network.listen.JniSelectManager") && methodName.equals("selectNative")) {
          return false;
        }
        if (className.equals("sun.net.dns.ResolverConfigurationImpl") && methodName.equals("notifyAddrChange0")) {
          return false;
        }
        if (className.equals("com.ibm.tools.attach.javaSE.FileLock") && methodName.startsWith("lockFile")) {
          return false;
        }
        if (className.equals("com.ibm.lang.management.internal.MemoryNotificationThread")) {
          return false;
        }
        if (className.equals("com.sun.java.accessibility.AccessBridge")) {
          return false;
        }
      }
    }

    // No frame matched a known waiting call, so the frozen stack counts as hung.
    return true;
  }

}
