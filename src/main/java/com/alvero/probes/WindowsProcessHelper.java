/*
 * Delivers exit codes of Process objects to WindowsProcessExitListener callbacks. addListener
 * starts one daemon polling thread on first use, reads the process's long handle field by
 * reflection, and groups listeners per handle. On the first listener of a handle it assigns an
 * internal ID and registers that pair with CallbackProxy. The thread polls CallbackProxy for
 * exited processes, then fires and drops each matching handle's listeners, and both maps are
 * guarded by the ourHandle2Listeners lock.
 */
package com.alvero.probes;

import com.alvero.runtime.CallbackProxy;
import com.alvero.util.Assertions;

import java.util.ArrayList;
import java.util.HashMap;

public class WindowsProcessHelper {
  private static final Thread ourListenerThread;
  /**
   * Guarded by the listener thread's own monitor and set before start, so a failed start is logged
   * once and not retried.
   */
  private static boolean ourListenerThreadStarted;

  static final HashMap<Long, ArrayList<WindowsProcessExitListener>> ourHandle2Listeners;
  static final HashMap<Integer,Long> ourInternalProcessID2Handle;
  /**
   * Last internal ID handed out; the first one is 1.
   */
  private static int ourProcessCount;

  public static void ensureListenerThreadCreated() {
  }

  static {
    ourHandle2Listeners = new HashMap<Long, ArrayList<WindowsProcessExitListener>>();
    ourInternalProcessID2Handle = new HashMap<Integer, Long>();
    ourListenerThread = createListenerThread();
  }

  public static void addListener(Process process, WindowsProcessExitListener listener) {
    if (process == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (listener == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    synchronized (ourListenerThread) {
      if (!ourListenerThreadStarted) {
        ourListenerThreadStarted = true;
        try { ourListenerThread.start(); } catch (Throwable thrown) {
          CallbackProxy.getInstance().messageToLogFile("error: could not start Windows process listener", thrown);
        }
      }
    }

    // If the handle field cannot be read, the listener is dropped without notice.
    Long handle = getProcessHandle(process);
    if (handle == null) {
      return;
    }

    synchronized (ourHandle2Listeners) {
      ArrayList<WindowsProcessExitListener> listeners = ourHandle2Listeners.get(handle);
      boolean newlyCreated = false;
      if (listeners == null) {
        listeners = new ArrayList<WindowsProcessExitListener>();
        ourHandle2Listeners.put(handle, listeners);
        newlyCreated = true;
      }
      listeners.add(listener);
      // Only the first listener of a handle registers with CallbackProxy; later ones join the same
      // list and fire on the same exit.
      if (newlyCreated) {
        int internalProcessID = ++ourProcessCount;
        ourInternalProcessID2Handle.put(internalProcessID, handle);
        CallbackProxy.getInstance().registerProcessExitListener(handle, internalProcessID);
      }
    }
  }

  private static Long getProcessHandle(Process process) {
    if (process == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Class processClass = process.getClass();
    CallStatus status = new CallStatus();
    long handle = ReflectionUtil.getFieldLongValue(processClass, process, "handle", status);
    if (status.failed()) return null;
    return handle;
  }

  private static Thread createListenerThread() {
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        // The loop never ends; a failure in one pass is logged and polling resumes.
        while (true) {
          try {
            try {
              Thread.sleep(1000);
            } catch (InterruptedException e) {
              continue;
            }
            // Polled about once a second, and null means nothing exited. The array holds pairs:
            // {3, 0, 7, 1} means ID 3 exited with code 0 and ID 7 with code 1.
            int[] exitedProcesses = CallbackProxy.getInstance().getExitedProcesses();
            if (exitedProcesses == null) continue;

            try {
              Thread.sleep(100);
            } catch (InterruptedException e) {
              continue;
            }

            synchronized (ourHandle2Listeners) {
              // pairs of internal process ID and exit code
              for (int i = 0; i < exitedProcesses.length; i += 2) {
                int internalProcessID = exitedProcesses[i];
                int exitCode = exitedProcesses[i + 1];
                // Both mappings are removed, so each registered listener fires at most once;
                // unknown IDs are skipped.
                Long handle = ourInternalProcessID2Handle.remove(internalProcessID);
                if (handle == null) {
                  continue;
                }
                ArrayList<WindowsProcessExitListener> listeners = ourHandle2Listeners.remove(handle);
                if (listeners == null) {
                  continue;
                }
                for (WindowsProcessExitListener listener : listeners) {
                  listener.processExited(exitCode);
                }
              }
            }
          } catch (Throwable thrown) {
            CallbackProxy.getInstance().messageToLogFile(Assertions.describe(thrown));
          }
        }
      }
    }, "YJP-Process-Exit-Listener");
    thread.setDaemon(true);
    if (thread == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return thread;
  }
}
