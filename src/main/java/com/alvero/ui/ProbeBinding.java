/*
 * Resolves a view context into a thread handle, a probe handle or both, using the snapshot
 * database. A call frame takes priority: its index is set into the database's allocation map,
 * descendants are added, and the context's thread is kept. Without a call frame, a method gets a
 * probe from ProbeFactory with its descendants and no thread. Otherwise only the thread is kept.
 */
package com.alvero.ui;

import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.ProbeFactory;
import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.n.binding.ViewContext;
import com.alvero.util.Asserts;

public final class ProbeBinding {

  private final ProfileThread typeHandle;
  private final EventRef probeHandle;

  public ProbeBinding(ViewContext context, SnapshotDatabase database) {
    MethodProbe method = context.getMethod();
    CallFrame callFrame = context.getCallFrame();
    if (callFrame != null) {
      probeHandle = database.getAllocationMap();
      probeHandle.set(callFrame.getIndex());
      ProbeFactory.addDescendants(database, probeHandle);
      typeHandle = context.getThread();
    } else if (method != null) {
      probeHandle = ProbeFactory.create(database, method);
      ProbeFactory.addDescendants(database, probeHandle);
      typeHandle = null;
    } else {
      typeHandle = context.getThread();
      if (typeHandle == null) {
        Asserts.fail();
      }
      probeHandle = null;
    }
  }

  public ProfileThread getTypeHandle() {
    return typeHandle;
  }

  public EventRef getProbeHandle() {
    return probeHandle;
  }

  public static boolean hasTarget(ViewContext context) {
    if (context == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Call frames are not checked here; a context counts as having a target when it has a method
    // or a thread.
    return context.getMethod() != null || context.getThread() != null;
  }
}
