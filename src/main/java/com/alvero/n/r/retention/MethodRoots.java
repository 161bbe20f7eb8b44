/*
 * Groups heap objects by FileKey and queues the keys reached by more than one object. Each
 * object's retained size counts toward its FileKey and toward the single AppDomainKey the snapshot
 * maps that key to, so an AppDomainKey shared by several file keys collects their combined size.
 */
package com.alvero.n.r.retention;

import com.alvero.heap.model.AppDomainKey;
import com.alvero.heap.model.FileKey;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SizedKey;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.util.Asserts;

public final class MethodRoots extends RetainedQueue {
  public MethodRoots(SnapshotObject snapshot) {
    super(snapshot);
  }
  
  /**
   * Maps an object id to its FileKey; throws IllegalStateException if the graph gives none.
   */
  public FileKey methodAt(int nodeId) {
    FileKey methodKey = graph.getFileKey(nodeId);
    if (methodKey == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return methodKey;
  }

  /**
   * Looks the AppDomainKey up through snapshot.getSnapshot(), where the queue's graph field also
   * comes from, and wraps it in a one-element array; a node that is not a FileKey goes to
   * Asserts.fail.
   */
  protected SizedKey[] successors(SizedKey node, SnapshotObject snapshot) {
    if (node == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (!(node instanceof FileKey)) {
      Asserts.fail();
    }
    HeapSnapshot snapshotInfo = snapshot.getSnapshot();
    AppDomainKey appDomainKey = snapshotInfo.getAppDomainKey((FileKey) node);
    AppDomainKey[] appDomains = new AppDomainKey[]{appDomainKey };
    if (appDomains == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return appDomains;
  }
  
  @Override
  protected RetainedNode[] successors(RetainedNode node, SnapshotObject snapshot) {
    if (node == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    SizedKey[] classes = successors((SizedKey) node, snapshot);
    if (classes == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return classes;
  }
  
  @Override
  public RetainedNode nodeAt(int nodeId) {
    FileKey methodKey = methodAt(nodeId);
    if (methodKey == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return methodKey;
  }
}
